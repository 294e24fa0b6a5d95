/*
 * Resolves named folders under internal storage. mkdirs returns false when the folder already
 * exists, and that result is ignored, so repeated calls return the same path.
 */
package tv.zenlemex.core.util;

import android.content.Context;

import java.io.File;

/** The app's folders. */
public class FileUtils {
    /** The folder of that name in the app's files, made when missing; ends with a separator. */
    public static String getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
