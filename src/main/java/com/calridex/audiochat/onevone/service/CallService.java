/*
 * A started service that keeps the call socket open. onCreate registers CallEventHandler, with
 * this service as its socket listener, and subscribes to EventBus. Each onStartCommand turns on
 * auto-reconnect and connects only when ConnectionManager reports no connection; onOpen and
 * onClosed keep that flag in step with the socket. An incoming-call event opens ChatCallActivity
 * in incoming mode, and onDestroy undoes both registrations.
 */
package com.calridex.audiochat.onevone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calridex.audiochat.onevone.activity.ChatCallActivity;
import com.calridex.audiochat.onevone.constant.RequestCallEvent;
import com.calridex.audiochat.onevone.socket.CallEventHandler;
import com.calridex.audiochat.onevone.socket.CallSocketSender;
import com.calridex.audiochat.onevone.socket.CallWebSocketListener;
import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.websocket.callback.WebSocketCallback;
import com.gj.basemodule.websocket.service.WebSocketManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.zenlemex.core.log.Logger;

/**
 * Owns the call socket: connects it when started and not connected, turns its frames into the call
 * events (CallEventHandler) and opens the call screen for an incoming call.
 */
public class CallService extends Service implements WebSocketCallback {
    private static final String TAG = "CallService";
    private CallEventHandler eventHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        eventHandler = new CallEventHandler(null);
        eventHandler.setListener(this);
        eventHandler.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is set on every start command, even when the socket is already connected.
        WebSocketManager.getInstance().setAutoReconnect(true);
        // The connection flag keeps a repeated start from opening a second socket, so it depends
        // on onOpen and onClosed updating it.
        if (!ConnectionManager.getInstance().isConnected()) {
            CallSocketSender sender = new CallSocketSender.Factory(new CallWebSocketListener(this)).create();
            // The socket address is the shared base URL plus the call socket path, built the same
            // way as the HTTP URLs.
            WebSocketManager.getInstance().connect(sender, ApiUrls.buildUrl(ApiUrls.URL_CALL_SOCKET));
        }
        // START_STICKY has the system recreate the service after killing it and call this again
        // with a null intent. The intent is never read here, so that case behaves like any other
        // start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        eventHandler.unregister();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestCall(RequestCallEvent event) {
        // Type 0 means voice; any other value opens a video call.
        ChatCallActivity.start(this, event.model.uid, ChatCallActivity.MODE_INCOMING, event.model.type == 0);
    }

    @Override
    public void onOpen() {
        ConnectionManager.getInstance().setConnected(true);
    }

    @Override
    public void onClosed(int code, String reason, int retries) {
        ConnectionManager.getInstance().setConnected(false);
    }

    @Override
    public void onError(String errno, String msg, String cmd, String raw) {
        // Errors are only logged; the connection flag and the socket stay as they are.
        Logger.warn(TAG, cmd + " failed: " + errno + " " + msg);
    }
}
