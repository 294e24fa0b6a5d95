/*
 * An immutable EventBus message. Its model gives the logId, who ended the call, the duration and
 * the intimacy.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOOnStopCallModel;

/** My hang-up went through. */
public class OnStopCallEvent {
    public final OVOOnStopCallModel model;

    public OnStopCallEvent(OVOOnStopCallModel model) {
        this.model = model;
    }
}
