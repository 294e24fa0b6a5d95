/*
 * Sorts a private message by comparing its extra's contentType with fixed strings. Each check is
 * false for a null extra or a null contentType, because the constant is the one that calls equals.
 */
package com.gj.rong.message;

import com.gj.rong.model.CustomExtra;

/** What a private chat message is, by its extra's contentType. */
public class MessageTypeUtils {
    /**
     * These values must match the contentType strings carried in the extra;
     * CustomerMessage.obtainGift writes TYPE_GIFT.
     */
    public static final String TYPE_GIFT = "GiftMsg";
    public static final String TYPE_HELLO_GIFT = "HelloGiftMsg";
    public static final String TYPE_AUDIO_CALL = "AudioCallMsg";
    public static final String TYPE_VIDEO_CALL = "VideoCallMsg";

    private static boolean is(CustomExtra extra, String type) {
        return extra != null && type.equals(extra.contentType);
    }

    public static boolean isHelloGift(CustomExtra extra) {
        return is(extra, TYPE_HELLO_GIFT);
    }

    public static boolean isGift(CustomExtra extra) {
        return is(extra, TYPE_GIFT);
    }

    public static boolean isVoiceCall(CustomExtra extra) {
        return is(extra, TYPE_AUDIO_CALL);
    }

    public static boolean isVideoCall(CustomExtra extra) {
        return is(extra, TYPE_VIDEO_CALL);
    }
}
