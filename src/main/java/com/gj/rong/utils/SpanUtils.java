/*
 * Builds one-character spans that draw a drawable resource as a square in place of a space.
 */
package com.gj.rong.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import tv.zenlemex.core.util.CommonUtils;

public class SpanUtils {

    /** One character that shows the drawable as a square of the given size. */
    public static CharSequence createImageSpan(@DrawableRes int drawableRes, int size) {
        Drawable drawable = ContextCompat.getDrawable(CommonUtils.getContext(), drawableRes);
        // Needed because ImageSpan draws the drawable at its bounds; without them it would have no
        // size.
        drawable.setBounds(0, 0, size, size);
        SpannableString span = new SpannableString(" ");
        span.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
