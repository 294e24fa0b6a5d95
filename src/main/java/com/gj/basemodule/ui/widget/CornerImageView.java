package com.gj.basemodule.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import tv.zenlemex.core.util.CommonUtils;

/** An image with rounded corners (8 dp). */
public class CornerImageView extends AppCompatImageView {
    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = CommonUtils.dipToPixel(8);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
