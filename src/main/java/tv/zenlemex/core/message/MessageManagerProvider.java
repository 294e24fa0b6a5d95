/*
 * Holds the single MessageManager, created at class load, so the socket's parser and every
 * listener share one registry.
 */
package tv.zenlemex.core.message;

/** The app's one {@link MessageManager}. */
public final class MessageManagerProvider {
    private static final MessageManager MANAGER = new MessageManager();

    private MessageManagerProvider() {
    }

    public static MessageManager get() {
        return MANAGER;
    }
}
