/*
 * Detects the keyboard by comparing the decor view's height with the bottom of the window's
 * visible frame on every global layout pass.
 */
package com.gj.basemodule.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Tells when the soft keyboard opens or closes over an activity, with its height. */
public class KeyboardListenerUtils {
    public interface OnKeyboardChangeListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }

    public static void observe(Activity activity, OnKeyboardChangeListener listener) {
        View root = activity.getWindow().getDecorView();
        int[] shown = {0};
        // shown holds the last reported keyboard height, 0 while closed, so each opening and
        // closing is reported only once, and a hide reports the height seen when the keyboard
        // opened. Example: a 2000 px root whose visible bottom is 1200 gives 800, which is more
        // than 500, so the keyboard counts as open.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getHeight() - visible.bottom;
            boolean open = height > root.getHeight() / 4;
            if (open && shown[0] == 0) {
                shown[0] = height;
                listener.onKeyboardShow(height);
            } else if (!open && shown[0] != 0) {
                listener.onKeyboardHide(shown[0]);
                shown[0] = 0;
            }
        });
    }
}
