/*
 * An immutable EventBus message. onAcceptDone reads logId, which the model inherits from
 * OVOAcceptCallModel, to begin the call.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOOnAcceptCallModel;

/** My accept went through: the call starts. */
public class OnAcceptCallEvent {
    public final OVOOnAcceptCallModel model;

    public OnAcceptCallEvent(OVOOnAcceptCallModel model) {
        this.model = model;
    }
}
