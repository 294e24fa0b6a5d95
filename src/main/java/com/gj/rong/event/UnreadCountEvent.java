/*
 * Carries the total unread count as a public int field.
 */
package com.gj.rong.event;

/** The unread count of all conversations (sticky). */
public class UnreadCountEvent {
    public int count;

    public UnreadCountEvent(int count) {
        this.count = count;
    }
}
