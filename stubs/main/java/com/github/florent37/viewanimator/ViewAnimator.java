/*
 * Stand-in for florent37 ViewAnimator (not served), under the callers' names: a(View[]) = animate,
 * d(float...) = alpha, n(from, to) = width, a(long) = duration, a(b.b_2) = onStop, g() = start.
 * Runs real Animators.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300;
    private b.b_2 stop;

    private ViewAnimator(View[] views) {
        this.views = views;
    }

    public static ViewAnimator a(View[] views) {
        return new ViewAnimator(views);
    }

    public ViewAnimator d(float[] alpha) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, alpha));
        }
        return this;
    }

    public ViewAnimator n(float from, float to) {
        for (View view : views) {
            ValueAnimator width = ValueAnimator.ofFloat(from, to);
            width.addUpdateListener(animation -> {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (int) (float) animation.getAnimatedValue();
                view.setLayoutParams(params);
            });
            animators.add(width);
        }
        return this;
    }

    public ViewAnimator a(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator a(b.b_2 stop) {
        this.stop = stop;
        return this;
    }

    public AnimatorSet g() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stop != null) {
                    stop.a();
                }
            }
        });
        set.start();
        return set;
    }
}
