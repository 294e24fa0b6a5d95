/*
 * CallService reads uid and type from it; type 0 opens a voice call screen and any other value a
 * video one.
 */
package com.calridex.audiochat.onevone.models;

/** requestCall: another user calls me. */
public class OVORequestCallModel {
    public int logId;
    /** The caller. */
    public String uid;
    /** 0 voice, 1 video. */
    public int type;
}
