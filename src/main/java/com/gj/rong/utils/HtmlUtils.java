/*
 * Turns server HTML into styled text in legacy mode, which sets block elements apart with blank
 * lines.
 */
package com.gj.rong.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

/** Server texts carry simple HTML (colours, line breaks, images). */
public class HtmlUtils {

    public static Spanned fromHtml(Context context, String source, Html.ImageGetter imageGetter,
                                   Html.TagHandler tagHandler) {
        // A null source is read as empty text instead of reaching Html.fromHtml.
        return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }
}
