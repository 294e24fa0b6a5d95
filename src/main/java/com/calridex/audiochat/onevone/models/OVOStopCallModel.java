package com.calridex.audiochat.onevone.models;

/** stopCall: the call ended on the server or the other side. */
public class OVOStopCallModel {
    /** 0 hung up, 1 no balance, 2 violation. */
    public int type;
    /** "phone" or "timeout" when the call was never answered. */
    public String extra;
    /** Who ended it. */
    public String fromUid;
    /** Seconds talked. */
    public long duration;
    /** Intimacy gained. */
    public int intimacy;
}
