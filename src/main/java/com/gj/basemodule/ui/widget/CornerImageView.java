/*
 * Clips the image to a rounded rectangle whose corner radius is half the view's width. A 100 by
 * 100 view gets radius 50 and becomes a circle; a 100 by 200 view also gets radius 50, on a taller
 * shape.
 */
package com.gj.basemodule.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An image clipped to round corners (a circle for a square view). */
public class CornerImageView extends ImageView {
    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getWidth() / 2f);
            }
        });
    }
}
