package com.gj.rong.message;

import com.gj.rong.model.CustomExtra;

/**
 * Static check: a null extra, or one whose blocked is 1, is invalid, and every other extra is
 * valid.
 */
public class MessageExtraUtils {

    /** An extra is valid when it is there and the server did not block its message. */
    public static boolean isValidExtra(CustomExtra extra) {
        return extra != null && !extra.isBlocked();
    }
}
