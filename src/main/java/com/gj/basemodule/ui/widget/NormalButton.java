/*
 * An AppCompatButton with no added behavior, usable from XML layouts through its two-argument
 * constructor.
 */
package com.gj.basemodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's plain button. */
public class NormalButton extends AppCompatButton {
    public NormalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
