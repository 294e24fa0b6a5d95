/*
 * Bridges OkHttp WebSocket events to the app: text frames go to a CallMessageParser, while open,
 * close and failure events go to a WebSocketCallback held only weakly. Binary frames and the
 * closing notice are passed to the base class and otherwise ignored. Each callback method re-reads
 * the weak reference, so once the callback has been collected those events are silently dropped.
 */
package com.calridex.audiochat.onevone.socket;

import android.text.TextUtils;
import android.util.Log;

import com.gj.basemodule.websocket.callback.WebSocketCallback;

import java.lang.ref.WeakReference;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class CallWebSocketListener extends WebSocketListener {

    /**
     * Weak so this listener does not keep the callback alive.
     */
    private WeakReference<WebSocketCallback> listenerRef;
    private CallMessageParser parser;

    public CallWebSocketListener(WebSocketCallback listener) {
        listenerRef = new WeakReference<>(listener);
        // One parser per listener, reused for every text frame.
        this.parser = new CallMessageParser();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        if (listenerRef.get() != null) {
            listenerRef.get().onOpen();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.e("WebSocket", "onMessage: " + text);
        // TextUtils.isEmpty covers null too, so neither null nor empty text reaches the parser.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        parser.handleMessage(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        if (listenerRef.get() != null) {
            // A normal close forwards the code and reason from OkHttp unchanged.
            listenerRef.get().onClosed(code, reason, 0);
        }

    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failed or dropped connection reaches the callback as an abnormal close (1006).
        super.onFailure(webSocket, t, response);
        if (listenerRef.get() != null) {
            // t.getMessage() can be null, in which case the reason passed on is null.
            listenerRef.get().onClosed(1006, t.getMessage(), 0);
        }
    }
}
