/*
 * An immutable event for one ended call: both user ids, the display text, whether it was video,
 * and the intimacy change.
 */
package com.lormedex.calridex.event;

/** A call ended: the record to show in the chat between uF (who ended it) and uT. */
public class CallRecordEvent {
    public final String uF;
    public final String uT;
    /** "Video call 01:05" and the like. */
    public final String text;
    public final boolean isVideo;
    /**
     * Any int, sign included, is kept as given.
     */
    public final int intimacyDelta;

    public CallRecordEvent(String uF, String uT, String text, boolean isVideo, int intimacyDelta) {
        this.uF = uF;
        this.uT = uT;
        this.text = text;
        this.isVideo = isVideo;
        this.intimacyDelta = intimacyDelta;
    }
}
