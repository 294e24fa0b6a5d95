/*
 * Wraps the arrived Message in a public field for the event's subscribers to read.
 */
package com.gj.rong.event;

import io.rong.imlib.model.Message;

/** A message arrived that belongs in its conversation: the list and the chat screen add it. */
public class NewConversationEvent {
    public Message message;

    public NewConversationEvent(Message message) {
        this.message = message;
    }
}
