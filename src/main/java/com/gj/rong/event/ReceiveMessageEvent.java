/*
 * Wraps one received IM Message in a public field for subscribers.
 */
package com.gj.rong.event;

import io.rong.imlib.model.Message;

/** The IM received a message. */
public class ReceiveMessageEvent {
    public Message message;

    public ReceiveMessageEvent(Message message) {
        this.message = message;
    }
}
