/*
 * Plain public fields, filled from the frame and read directly, without getters.
 */
package com.calridex.audiochat.onevone.models;

/** onRequestCall: the server placed my call. */
public class OVOOnRequestCallModel {
    public int logId;
    /** The user called. */
    public String uid;
    public int type;
}
