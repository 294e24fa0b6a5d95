/*
 * Puts plain text on the system clipboard and reports whether that was possible.
 */
package com.gj.rong.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The system clipboard. */
public class ClipboardUtils {
    /** @return whether the text was put on the clipboard */
    public static boolean copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null; the caller then gets false instead of a crash.
        if (manager == null) {
            return false;
        }
        manager.setPrimaryClip(ClipData.newPlainText("message", text));
        return true;
    }
}
