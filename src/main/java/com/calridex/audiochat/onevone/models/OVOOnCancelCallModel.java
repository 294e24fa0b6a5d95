/*
 * Carries only the logId, which names the call that was cancelled.
 */
package com.calridex.audiochat.onevone.models;

/** onCancelCall: the server cancelled my call. */
public class OVOOnCancelCallModel {
    public int logId;
}
