/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.effect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Plays the composition it is given for the composition's duration. */
public class GJEffectView extends FrameLayout {
    private EffectComposition composition;
    private ValueAnimator animator;

    public GJEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(EffectComposition composition) {
        this.composition = composition;
    }

    public EffectComposition getConfig() {
        return composition;
    }

    public boolean isPlaying() {
        return animator != null && animator.isStarted();
    }

    public void play(Animator.AnimatorListener listener) {
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(composition.getDuration());
        animator.addListener(listener);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
    }
}
