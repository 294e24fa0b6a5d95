/*
 * Stand-in for SVGAPlayer (com.opensource.svgaplayer), an animation renderer served only outside
 * the registries reached here. It only tracks whether its animation runs.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private boolean animating;
    private int loops;
    private SVGACallback callback;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void stopAnimation() {
        animating = false;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Plays the drawable's entity loops times (1 s each), then onFinished; with no loops set it
     * plays until stopped.
     */
    public void startAnimation() {
        animating = true;
        if (loops == 0) {
            return;
        }
        int duration = getDrawable() instanceof SVGADrawable
                ? ((SVGADrawable) getDrawable()).entity.duration : 0;
        postDelayed(() -> {
            animating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }, (long) duration * loops);
    }
}
