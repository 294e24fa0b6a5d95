/*
 * An immutable EventBus message wrapping the stop model: type, extra, who ended it, duration and
 * intimacy.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOStopCallModel;

/** The call was ended by the other side or the server. */
public class StopCallEvent {
    public final OVOStopCallModel model;

    public StopCallEvent(OVOStopCallModel model) {
        this.model = model;
    }
}
