/*
 * The same end-of-call fields as OVOStopCallModel, but without type or extra.
 */
package com.calridex.audiochat.onevone.models;

/** onStopCall: the server ended my call. */
public class OVOOnStopCallModel {
    public int logId;
    public String fromUid;
    public long duration;
    public int intimacy;
}
