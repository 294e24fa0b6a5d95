/*
 * Formats a duration: 75 seconds gives "01:15" and 3725 gives "1:02:05"; Locale.US keeps the
 * digits ASCII.
 */
package com.gj.basemodule.utils;

import java.util.Locale;

public class TimeUtils {

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
