package com.gj.rong.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

import com.lormedex.calridex.model.GiftEffectViewHolder

/**
 * Calls l() on starsImg when the entrance set starts and f() when it ends. Then it clears all
 * listeners from that set.
 */
class StarsAnimationListener(private val holder: GiftEffectViewHolder, private val set: AnimatorSet) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        holder.starsImg.l()
    }

    override fun onAnimationEnd(animation: Animator) {
        holder.starsImg.f()
        set.removeAllListeners()
    }
}
