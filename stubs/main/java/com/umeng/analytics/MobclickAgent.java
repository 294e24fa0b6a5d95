/*
 * Stand-in for Umeng analytics (com.umeng.analytics), an analytics service that is not served.
 * It records events inside the app only and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        // The event goes only to Logcat at debug level.
        Log.d(TAG, "event " + eventId);
    }
}
