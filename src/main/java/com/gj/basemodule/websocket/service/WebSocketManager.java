/*
 * Keeps one process-wide socket client behind synchronized methods. init builds the shared
 * OkHttpClient, and connect closes any previous client, then opens the new one on that
 * OkHttpClient. send forwards text frames, and disconnect drops the client and reports the app as
 * disconnected through ConnectionManager. The auto-reconnect flag lives here so it carries over to
 * each new client. init has to run before connect, because connect passes the client field as it
 * stands.
 */
package com.gj.basemodule.websocket.service;

import android.content.Context;

import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.websocket.client.BaseSocketClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's call socket: the one client connected now (a new connect closes the one before).
 * Frames sent while no socket is open are dropped.
 */
public class WebSocketManager {
    private static final WebSocketManager INSTANCE = new WebSocketManager();
    private OkHttpClient client;
    private BaseSocketClient socket;
    private boolean autoReconnect = true;

    public static WebSocketManager getInstance() {
        return INSTANCE;
    }

    /** Sets up the connection pool the sockets share; the app calls it once at start. */
    public synchronized void init(Context context) {
        if (client == null) {
            // Built only on the first call, so later init calls keep the same pool; OkHttp pings
            // the open WebSocket every 30 seconds.
            client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        }
    }

    public synchronized void connect(BaseSocketClient socket, String url) {
        if (this.socket != null) {
            this.socket.close();
        }
        this.socket = socket;
        // Applies the stored flag before connecting, so a setAutoReconnect made while no socket
        // existed still reaches the new one.
        socket.setAutoReconnect(autoReconnect);
        socket.connect(client, url);
    }

    public synchronized void send(String text) {
        if (socket != null) {
            socket.send(text);
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        ConnectionManager.getInstance().setConnected(false);
    }

    /** Whether the socket connects again when it drops. */
    public synchronized void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        if (socket != null) {
            socket.setAutoReconnect(autoReconnect);
        }
    }
}
