/*
 * Holds only the caller's uid and an extra string, with no logId.
 */
package com.calridex.audiochat.onevone.models;

/** cancelCall: the caller gave up before I answered. */
public class OVOCancelCallModel {
    public String uid;
    public String extra;
}
