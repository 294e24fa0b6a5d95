/*
 * Static helpers for a combo slot. Two of them pick drawables from a GiftEffectViewData, and four
 * build animators for the slot's views, which the caller starts. No state is shared: each animator
 * call returns a new, unstarted animator bound to the view it is given.
 */
package com.lormedex.calridex.live.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.lormedex.calridex.R;
import com.lormedex.calridex.model.GiftEffectViewData;

/** Backgrounds and animators of the combo gift slots. */
public class GiftEffectUtils {
    /** A send of this many gifts or more is highlighted. */
    private static final int HIGH_LIGHT_NUM = 66;

    @DrawableRes
    public static int getBackgroundRes(GiftEffectViewData data) {
        return data.isActivityFlag() ? R.drawable.bg_gift_slot_activity : R.drawable.bg_gift_slot;
    }

    /** The highlight behind a big send, or -1 for none. */
    @DrawableRes
    public static int getHighLightRes(GiftEffectViewData data) {
        // The caller must test for -1 before using the result as a drawable; for example, giftNum
        // 66 gets the highlight and 65 gets -1.
        return data.getGiftNum() >= HIGH_LIGHT_NUM ? R.drawable.bg_gift_high_light : -1;
    }

    /** The count pulses: it grows and shrinks back. */
    public static Animator createCountAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        // Both axes scale up to 1.6 and back to 1 within 300 ms, so the view ends at its normal
        // size.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.6f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.6f, 1f));
        set.setDuration(300);
        return set;
    }

    /** The highlight fades in and out. */
    public static Animator createHighLightAnimator(View view) {
        // Alpha goes from 0 to 1 and back to 0 over 600 ms, so the highlight ends hidden.
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 0f).setDuration(600);
    }

    /** The slot slides in from the left. */
    public static Animator createContentAnimator(View view) {
        // Starts a whole screen width left of its place, so the slot begins off screen whatever
        // its own width.
        return ObjectAnimator.ofFloat(view, "translationX", -view.getResources().getDisplayMetrics().widthPixels, 0f)
                .setDuration(300);
    }

    /** A part of the slot fades in. */
    public static Animator createItemAnimator(View view) {
        // The view is set transparent as soon as the animator starts.
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200);
    }
}
