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
    private int loops;
    private e callback;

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

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(e callback) {
        this.callback = callback;
    }

    /** startAnimation: plays the drawable's entity loops times (1 s each), then onFinished. */
    public void b() {
        animating = true;
        int duration = getDrawable() instanceof g ? ((g) getDrawable()).entity.duration : 0;
        postDelayed(() -> {
            animating = false;
            if (callback != null) {
                callback.b();
            }
        }, (long) duration * Math.max(1, loops));
    }
}
