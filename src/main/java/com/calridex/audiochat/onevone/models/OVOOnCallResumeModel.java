/*
 * Same fields as OVOAcceptCallModel but not its subclass, so neither can stand in for the other.
 */
package com.calridex.audiochat.onevone.models;

/** onCallResume: the server hands back the call still going on after a reconnect. */
public class OVOOnCallResumeModel {
    public int logId;
    public String uid;
    public int type;
}
