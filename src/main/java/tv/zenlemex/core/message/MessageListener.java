/*
 * Callback of MessageManager, called with the whole Message of a registered type.
 */
package tv.zenlemex.core.message;

/** Receives the socket messages of the types it registered for, on the main thread. */
public interface MessageListener {
    void onMessage(Message message);
}
