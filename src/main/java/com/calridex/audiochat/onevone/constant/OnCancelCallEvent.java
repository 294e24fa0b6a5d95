/*
 * An immutable EventBus message. Its model carries only the logId of the cancelled call.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOOnCancelCallModel;

/** My cancel went through. */
public class OnCancelCallEvent {
    public final OVOOnCancelCallModel model;

    public OnCancelCallEvent(OVOOnCancelCallModel model) {
        this.model = model;
    }
}
