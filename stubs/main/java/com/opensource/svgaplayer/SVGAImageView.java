/*
 * Stand-in for SVGAPlayer (com.opensource.svgaplayer), an animation renderer served only outside
 * the registries reached here. It keeps its callers' (obfuscated) method names and only tracks
 * whether its animation runs.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private boolean animating;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    /** startAnimation */
    public void l() {
        animating = true;
    }

    /** stopAnimation */
    public void f() {
        animating = false;
    }
}
