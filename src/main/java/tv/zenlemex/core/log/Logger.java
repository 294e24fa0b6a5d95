package tv.zenlemex.core.log;

import android.util.Log;

/** The app's logger. */
public class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
