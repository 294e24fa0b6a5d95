/*
 * Static logging helpers over android.util.Log, one per level from verbose to error. Each passes
 * msg through String.valueOf, so a null message is logged as the text null instead of failing.
 */
package tv.zenlemex.core.log;

import android.util.Log;

/**
 * The app's logger: one method per level, writing to {@link Log}. The forms with a trailing
 * {@code save} flag mark records worth keeping, such as failed sends; they go to the same log.
 */
public final class Logger {

    /**
     * Not instantiable; every method is static.
     */
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, boolean save) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg, boolean save) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, boolean save) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, boolean save) {
        error(tag, msg);
    }
}
