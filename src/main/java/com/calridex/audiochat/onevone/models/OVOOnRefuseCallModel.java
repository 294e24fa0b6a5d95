/*
 * Carries only the logId of the call whose refusal went through.
 */
package com.calridex.audiochat.onevone.models;

/** onRefuseCall: the server passed on my refusal. */
public class OVOOnRefuseCallModel {
    public int logId;
}
