/*
 * The same two fields as OVOCancelCallModel: the other user's uid and an extra string.
 */
package com.calridex.audiochat.onevone.models;

/** refuseCall: the user I called refused. */
public class OVORefuseCallModel {
    public String uid;
    public String extra;
}
