/*
 * Immutable event name and raw frame passed alongside the parsed model, so a callback can still
 * read fields its type lacks.
 */
package tv.zenlemex.core.message;

/** Where a {@link MessageBus} message came from: its event name and raw JSON frame. */
public class MessageInfo {
    public final String event;
    public final String json;

    public MessageInfo(String event, String json) {
        this.event = event;
        this.json = json;
    }
}
