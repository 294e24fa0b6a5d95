package com.calridex.audiochat.onevone.models;

/** acceptCall: the callee took the call (pushed to the caller); the call CallSession holds. */
public class OVOAcceptCallModel {
    /** The call's id. */
    public int logId;
    /** The other user. */
    public String uid;
    /** 0 voice, 1 video. */
    public int type;
}
