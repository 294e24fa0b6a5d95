/*
 * Keeps two process-wide flags in one shared instance: connected starts false and reconnect starts
 * true. Both flags are volatile, so a write from a socket thread is seen at once by readers on
 * other threads without any locking.
 */
package com.gj.basemodule.connection;

/**
 * The state of the app's socket connection: whether it is connected and whether the socket should
 * reconnect when it drops. The message handlers clear both when the server drops or kicks the
 * client (errno -100); the socket owners read them.
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private volatile boolean connected;
    private volatile boolean reconnect = true;

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public boolean isReconnect() {
        return reconnect;
    }
}
