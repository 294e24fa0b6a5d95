/*
 * An immutable EventBus message. ChatCallActivity.onAccepted passes its model's logId to begin.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOAcceptCallModel;

/** The user I called took the call. */
public class AcceptCallEvent {
    public final OVOAcceptCallModel model;

    public AcceptCallEvent(OVOAcceptCallModel model) {
        this.model = model;
    }
}
