/*
 * The views of one slot, assigned after inflation. Because they are lateinit, reading any of them
 * before it is assigned throws. starsImg plays an SVGA animation; the rest are plain views.
 */
package com.lormedex.calridex.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.opensource.svgaplayer.SVGAImageView

/** The views of one combo slot. */
class GiftEffectViewHolder {
    lateinit var tvNickname: TextView
    lateinit var tvGiftName: TextView
    lateinit var tvGroupGiftNum: TextView
    lateinit var tvGiftGroupCount: TextView
    lateinit var ivAvatar: ImageView
    lateinit var ivGiftIcon: ImageView
    lateinit var ivActivityIcon: ImageView
    lateinit var background: View
    lateinit var bgHighLight: View
    lateinit var tvContinue: View
    lateinit var content: View
    lateinit var starsImg: SVGAImageView
}
