/*
 * Builds the emoji keyboard in code: a seven-column GridLayout with one TextView per code point
 * plus a delete key, added to the given panel. Each key's click hands a [/uXXXX] tag to the
 * listener, and EmojiParser turns that tag back into the character.
 */
package com.gj.rong.emoji;

import android.app.Activity;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

/** The emoji panel: a grid of emoji and a delete key; a tap gives the emoji's [/uXXXX] code. */
public class EmojiPanel {
    private static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F61C, 0x1F622, 0x1F621, 0x1F44D,
            0x1F44F, 0x1F339, 0x2764, 0x1F389};

    public interface OnEmojiClickListener {
        void onEmojiSelected(SpannableString ss);

        void onDeleteClick();
    }

    private OnEmojiClickListener listener;

    public EmojiPanel(Activity activity, ViewGroup panel) {
        GridLayout grid = new GridLayout(activity);
        // The 12 emoji and the delete key make 13 keys: one row of 7, then a row of 6.
        grid.setColumnCount(7);
        for (int code : EMOJI) {
            TextView key = new TextView(activity);
            key.setTextSize(24);
            key.setText(new String(Character.toChars(code)));
            // For example, 0x1F44D becomes "[/u1F44D]", with the hex digits in upper case.
            String tag = "[/u" + Integer.toHexString(code).toUpperCase() + "]";
            // The listener is read when the key is tapped, so it may be set after construction.
            key.setOnClickListener(v -> listener.onEmojiSelected(new SpannableString(tag)));
            grid.addView(key);
        }
        TextView delete = new TextView(activity);
        delete.setTextSize(24);
        delete.setText("\u232B");
        delete.setOnClickListener(v -> listener.onDeleteClick());
        grid.addView(delete);
        panel.addView(grid);
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }
}
