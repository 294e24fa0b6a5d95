/*
 * Base of a MessageBus subscription; the Class passed in is the type MessageBus parses each frame
 * into before calling onReceive.
 */
package tv.zenlemex.core.message;

/** A subscription of a {@link MessageBus}: receives the event's frame parsed into type. */
public abstract class MessageCallback<T> {
    final Class<T> type;

    public MessageCallback(Class<T> type) {
        this.type = type;
    }

    public abstract void onReceive(MessageInfo info, T result);
}
