package com.gj.rong.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

import com.lormedex.calridex.model.GiftEffectViewHolder

/**
 * Calls startAnimation() on starsImg when the count refresh set starts and stopAnimation() when
 * it ends. Then it clears all listeners from that set.
 */
class NullSafeStarsListener(private val holder: GiftEffectViewHolder, private val set: AnimatorSet) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        holder.starsImg.startAnimation()
    }

    override fun onAnimationEnd(animation: Animator) {
        if (holder == null) return
        holder.starsImg.stopAnimation()
        set.removeAllListeners()
    }
}
