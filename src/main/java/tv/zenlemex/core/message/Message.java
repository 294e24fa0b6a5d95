/*
 * Immutable value that MessageManager carries to its listeners: type selects the listeners, and
 * json and result pass through as the parser built them.
 */
package tv.zenlemex.core.message;

/** A socket message: its type (cmd), the raw JSON frame and the model parsed from it. */
public class Message {
    public final String type;
    public final String json;
    /** The parsed frame (a Result or one of its subclasses); null when it could not be parsed. */
    public final Object result;

    public Message(String type, String json, Object result) {
        this.type = type;
        this.json = json;
        this.result = result;
    }
}
