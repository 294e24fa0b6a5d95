package com.gj.basemodule.utils;

import java.util.Locale;

public class TimeUtils {

    /** 75 -> "01:15"; an hour or more -> "1:01:15". */
    public static String formatSeconds(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}
