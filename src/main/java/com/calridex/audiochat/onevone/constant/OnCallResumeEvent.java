/*
 * An immutable EventBus message. Its model has the same logId, uid and type fields as the accept
 * model, without extending it.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVOOnCallResumeModel;

/** The call going on before a reconnect is back. */
public class OnCallResumeEvent {
    public final OVOOnCallResumeModel model;

    public OnCallResumeEvent(OVOOnCallResumeModel model) {
        this.model = model;
    }
}
