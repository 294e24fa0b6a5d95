/*
 * Each showIncrease adds a new label, moves it up by the container's height while fading it out
 * over 1.2 seconds, then removes it; release cancels every animation still going.
 */
package com.gj.rong.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shows each intimacy increase as "+N" that rises and fades out. */
public class IntimacyViewContainer extends FrameLayout {
    /**
     * Animations still running; each removes itself when it ends.
     */
    private final List<Animator> running = new ArrayList<>();

    public IntimacyViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showIncrease(String value) {
        TextView label = new TextView(getContext());
        label.setText("+" + value);
        label.setTextColor(Color.parseColor("#FF506D"));
        addView(label);
        AnimatorSet set = new AnimatorSet();
        // The distance is read now, so in a container not yet laid out, of height 0, the label
        // only fades in place.
        set.playTogether(ObjectAnimator.ofFloat(label, View.TRANSLATION_Y, 0, -getHeight()),
                ObjectAnimator.ofFloat(label, View.ALPHA, 1f, 0f));
        set.setDuration(1200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(label);
                running.remove(animation);
            }
        });
        running.add(set);
        set.start();
    }

    public void release() {
        // A copy is walked because cancel ends the animation, whose listener removes it from
        // running during the loop.
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
    }
}
