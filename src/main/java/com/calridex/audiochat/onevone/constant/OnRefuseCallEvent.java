/*
 * An immutable EventBus message wrapping the server's reply, which holds only the refused call's
 * logId.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOOnRefuseCallModel;

/** My refusal went through. */
public class OnRefuseCallEvent {
    public final OVOOnRefuseCallModel model;

    public OnRefuseCallEvent(OVOOnRefuseCallModel model) {
        this.model = model;
    }
}
