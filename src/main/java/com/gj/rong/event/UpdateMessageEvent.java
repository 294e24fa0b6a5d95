/*
 * Wraps the changed stored Message in a public field for the screen's subscribers.
 */
package com.gj.rong.event;

import io.rong.imlib.model.Message;

/** A stored message changed (its send status, or a notice inserted): the screen shows it anew. */
public class UpdateMessageEvent {
    public Message message;

    public UpdateMessageEvent(Message message) {
        this.message = message;
    }
}
