package tv.zenlemex.core.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.zenlemex.core.util.CommonUtils;

/**
 * The app's logger: one method per level, writing to {@link Log}. The forms with a trailing
 * {@code save} flag also append the line to the log file (files/logs/app.log), for the records
 * worth keeping, such as failed sends.
 */
public final class Logger {
    private static final ExecutorService FILE_WRITER = Executors.newSingleThreadExecutor();

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, false);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public static void debug(String tag, String msg, boolean save) {
        print(Log.DEBUG, tag, msg, save);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, false);
    }

    public static void info(String tag, String msg, boolean save) {
        print(Log.INFO, tag, msg, save);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, false);
    }

    public static void warn(String tag, String msg, boolean save) {
        print(Log.WARN, tag, msg, save);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, false);
    }

    public static void error(String tag, String msg, boolean save) {
        print(Log.ERROR, tag, msg, save);
    }

    private static void print(int priority, String tag, String msg, boolean save) {
        Log.println(priority, tag, String.valueOf(msg));
        Context context = CommonUtils.getContext();
        if (save && context != null) {
            final File file = new File(new File(context.getFilesDir(), "logs"), "app.log");
            final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n";
            FILE_WRITER.execute(() -> append(file, line));
        }
    }

    private static void append(File file, String line) {
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w("Logger", "cannot write " + file, e);
        }
    }
}
