/*
 * Wraps an OkHttp WebSocket and creates a fresh Relay on every connect. A Relay passes events on
 * only while it is the latest relay and close() has not run, so a superseded or closed connection
 * stays silent. Closes and failures call reconnectLater, which connects again on the main thread
 * with the same client and URL.
 */
package com.gj.basemodule.websocket.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.UserInfoConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket to the backend, opened as the signed-in user (header uid), its events handed to
 * the listener. When the connection drops or the server closes it, it connects again after
 * RECONNECT_DELAY ms while auto reconnect is on and ConnectionManager allows reconnecting (an
 * errno -100 turns it off); after close() nothing more reaches the listener.
 * Each socket of the app (calls, live room) is one of these with its own listener.
 */
public class BaseSocketClient {
    private static final long RECONNECT_DELAY = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected String tag = getClass().getSimpleName();
    private final WebSocketListener listener;
    private OkHttpClient client;
    private String url;
    private WebSocket socket;
    private Relay relay;
    /**
     * These flags are volatile because OkHttp calls back on its own threads, while close() and
     * setAutoReconnect may run on other threads.
     */
    private volatile boolean autoReconnect = true;
    private volatile boolean closed;

    public BaseSocketClient(WebSocketListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
        // Clearing closed lets a client that was closed be connected again.
        closed = false;
        Request.Builder request = new Request.Builder().url(url);
        // The uid header is sent only while the profile id is set.
        if (UserInfoConfig.getInstance().id != null) {
            request.header("uid", UserInfoConfig.getInstance().id);
        }
        // A new relay makes the previous connection's callbacks fail the current() check.
        relay = new Relay();
        socket = client.newWebSocket(request.build(), relay);
    }

    /** @return false when the frame was not sent (no open socket) */
    public boolean send(String text) {
        // The field is read once, so a close() on another thread between the check and the send
        // cannot cause a null dereference; false also comes back when OkHttp does not enqueue the
        // text.
        WebSocket current = socket;
        boolean sent = current != null && current.send(text);
        if (!sent) {
            Log.w(tag, "not sent: " + text);
        }
        return sent;
    }

    public synchronized void close() {
        closed = true;
        if (socket != null) {
            // Code 1000 is a normal closure; with closed set, the callbacks it triggers are
            // dropped, so no reconnect follows.
            socket.close(1000, null);
            socket = null;
        }
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    private void reconnectLater() {
        if (autoReconnect && !closed && ConnectionManager.getInstance().isReconnect()) {
            MAIN.postDelayed(() -> {
                synchronized (this) {
                    // closed is checked again under the lock because close() may have run during
                    // the 3 second wait.
                    if (!closed) {
                        connect(client, url);
                    }
                }
            }, RECONNECT_DELAY);
        }
    }

    /** Hands the current connection's events on; a replaced or closed one's are dropped. */
    private class Relay extends WebSocketListener {
        private boolean current(WebSocket webSocket) {
            return !closed && this == relay;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (current(webSocket)) {
                listener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (current(webSocket)) {
                listener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (current(webSocket)) {
                listener.onMessage(webSocket, bytes);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            if (current(webSocket)) {
                listener.onClosing(webSocket, code, reason);
                // Answering the server's close completes the close handshake, so onClosed follows.
                webSocket.close(code, null);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (current(webSocket)) {
                listener.onClosed(webSocket, code, reason);
                reconnectLater();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (current(webSocket)) {
                Log.w(tag, "socket failed: " + url, t);
                listener.onFailure(webSocket, t, response);
                reconnectLater();
            }
        }
    }
}
