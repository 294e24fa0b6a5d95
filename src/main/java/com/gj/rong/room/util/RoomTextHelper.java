/*
 * Removes every copy of one tag, and of its closing form, from a text.
 */
package com.gj.rong.room.util;

/** Room message text: strips a markup tag, opening and closing, leaving its text. */
public class RoomTextHelper {
    public static final RoomTextHelper helper = new RoomTextHelper();

    public String apply(String text, String tag) {
        // The closing form is "</" plus the tag without its first character, so "<b>" removes both
        // "<b>" and "</b>": "<b>hi</b>" becomes "hi". An empty tag throws.
        String closing = "</" + tag.substring(1);
        return text.replace(tag, "").replace(closing, "");
    }
}
