/*
 * Callback contract for a socket's owner; onClosed also passes a retry count, and onError carries
 * the failing frame's fields.
 */
package com.gj.basemodule.websocket.callback;

/** What a socket's owner hears: the socket opened or closed, or the server answered an error. */
public interface WebSocketCallback {
    void onOpen();

    void onClosed(int code, String reason, int retries);

    void onError(String errno, String msg, String cmd, String raw);
}
