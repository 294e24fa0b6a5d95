/*
 * An immutable EventBus message wrapping the placed call's model: its logId, the called uid and
 * the type.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOOnRequestCallModel;

/** My call was placed. */
public class OnRequestCallEvent {
    public final OVOOnRequestCallModel model;

    public OnRequestCallEvent(OVOOnRequestCallModel model) {
        this.model = model;
    }
}
