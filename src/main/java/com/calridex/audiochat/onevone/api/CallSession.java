/*
 * One shared instance. The field is volatile, so a model set on one thread is seen at once by
 * another thread reading it, as hangUp does.
 */
package com.calridex.audiochat.onevone.api;

import com.calridex.audiochat.onevone.models.OVOAcceptCallModel;

/** The call going on now (null when none): its logId is what stopCall names. */
public class CallSession {
    private static final CallSession INSTANCE = new CallSession();
    private volatile OVOAcceptCallModel callModel;

    public static CallSession getInstance() {
        return INSTANCE;
    }

    public void setCallModel(OVOAcceptCallModel callModel) {
        this.callModel = callModel;
    }

    public OVOAcceptCallModel getCallModel() {
        return callModel;
    }
}
