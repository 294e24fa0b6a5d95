/*
 * Parses server HTML into styled text in legacy mode, with the caller's image getter and tag
 * handler.
 */
package com.gj.rong.utils;

import android.content.Context;
import android.text.Html;

/** Text with simple HTML marks (colours, bold) as the server writes it. */
public class RichTextUtils {
    public static CharSequence parse(Context context, String text, Html.ImageGetter imageGetter,
                                     Html.TagHandler tagHandler) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }
}
