/*
 * An immutable EventBus message whose only content is the text shown to the user.
 */
package com.calridex.audiochat.onevone.constant;

/** My call was not placed: the balance is too low (msg says so). */
public class RequestCallErrorEvent {
    public final String msg;

    public RequestCallErrorEvent(String msg) {
        this.msg = msg;
    }
}
