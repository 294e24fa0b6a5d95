/*
 * Static helpers that all read one stored context, so any call before init fails with a
 * NullPointerException. The double-click check keeps a single shared timestamp for the whole app,
 * not one per view.
 */
package tv.zenlemex.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * App-wide helpers that need the application context. The Application hands it over once at
 * start through {@link #init(Context)}.
 */
public class CommonUtils {
    private static final long DEFAULT_CLICK_INTERVAL = 500;
    /**
     * Holds the application context rather than an Activity, so this static reference keeps no
     * screen alive.
     */
    private static Context context;
    /** No click yet. */
    private static final long NO_CLICK = Long.MIN_VALUE;
    private static long lastClickTime = NO_CLICK;

    public static void init(Context context) {
        CommonUtils.context = context.getApplicationContext();
        // Re-initialising also forgets the last click, so the next click is never reported as
        // fast.
        lastClickTime = NO_CLICK;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(@StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_CLICK_INTERVAL);
    }

    /** True when the previous click was less than interval ms ago. */
    public static boolean isFastDoubleClick(long interval) {
        // elapsedRealtime is monotonic and ignores wall-clock changes, so the gap below cannot
        // jump when the clock is adjusted.
        long now = SystemClock.elapsedRealtime();
        // With interval 500, clicks at 1000 and 1400 give a gap of 400, which is below 500, so the
        // second is fast; a third click at 2000 gives 600 and is not fast.
        boolean fast = lastClickTime != NO_CLICK && now - lastClickTime < interval;
        // The time is recorded even for a fast click, so a burst of taps keeps pushing the window
        // forward.
        lastClickTime = now;
        return fast;
    }

    public static float dipToPixel(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adds 0.5 before truncating so the result rounds to nearest: 3 dp at density 1.5 gives
        // 4.5, plus 0.5 is 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
