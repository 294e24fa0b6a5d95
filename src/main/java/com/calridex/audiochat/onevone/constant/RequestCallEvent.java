/*
 * An immutable EventBus message. CallService opens the incoming call screen from it, as a voice
 * call when type is 0.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVORequestCallModel;

/** Another user calls me. */
public class RequestCallEvent {
    public final OVORequestCallModel model;

    public RequestCallEvent(OVORequestCallModel model) {
        this.model = model;
    }
}
