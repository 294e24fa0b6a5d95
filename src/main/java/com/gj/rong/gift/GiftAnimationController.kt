/*
 * Plays full-screen gift effects one at a time and shows combo gift banners in three on-screen
 * slots. onSendGift posts each gift to a handler, which queues one full-screen effect per gift
 * unit and, for combos, picks a slot to bind. The animating flag keeps full-screen playback to one
 * effect at a time: playNextGift loads an effect, and when it ends or fails to load, the next play
 * request is posted. Slot state lives in two index-aligned lists of layouts and data, and each
 * slot owns a handler message id that hides it after a fixed delay, reset on every update.
 * setEffectView, initSlots and the two lambda properties must be set before gifts arrive; cancel
 * drops all pending work.
 */
package com.gj.rong.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import com.lormedex.calridex.model.GiftEffectViewData
import com.lormedex.calridex.model.GiftEffectViewHolder
import com.gj.basemodule.image.ImageLoader
import com.gj.effect.EffectComposition
import com.gj.effect.EffectLoader
import com.gj.effect.GJEffectView
import com.gj.effect.OnEffectLoadListener
import com.gj.resource.loader.DefaultResourceFetcher
import com.gj.resource.loader.DefaultResourceParser
import com.gj.rong.R
import com.gj.rong.room.message.RoomCustomExtra
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

import tv.zenlemex.core.util.CommonUtils

class GiftAnimationController {

    companion object {
        private const val TAG = "FullScreenAnimation"
        /**
         * Slot hide message ids; createGroupData gives slot i the id MSG_SLOT_ONE + i, so these
         * three must stay consecutive and in slot order.
         */
        private const val MSG_SLOT_ONE = 4353
        private const val MSG_SLOT_TWO = 4354
        private const val MSG_SLOT_THREE = 4355
        private const val MSG_SEND_GIFT = 4358
        private const val MSG_PLAY_NEXT = 4359
        /**
         * Milliseconds a slot stays up after its latest update before its hide message fires.
         */
        private const val DISPLAY_DURATION = 3500
    }

    /**
     * Full-screen effects waiting to play; a gift whose giftNum is n appears here n times.
     */
    private val pendingGifts: BlockingQueue<RoomCustomExtra> = LinkedBlockingQueue()
    private lateinit var effectView: GJEffectView
    /**
     * Slot layouts, index-aligned with groupData; filled by initSlots.
     */
    private var groupLayouts: MutableList<RelativeLayout> = ArrayList()
    private val groupData: MutableList<GiftEffectViewData> = ArrayList()
    /**
     * True from the moment an effect is taken off the queue until it ends or fails to load, so
     * effects never overlap.
     */
    private var animating: Boolean = false
    /**
     * Set by cancel and not cleared in this class, so after cancel no further effect starts or
     * chains on.
     */
    private var cancelled: Boolean = false

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the controller; all queue and slot work goes through it.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Slot hide timers posted by bindSlot land here.
                MSG_SLOT_ONE -> hideView(groupLayouts[0])
                MSG_SLOT_TWO -> hideView(groupLayouts[1])
                MSG_SLOT_THREE -> hideView(groupLayouts[2])
                MSG_SEND_GIFT -> {
                    queueGift(msg.obj as RoomCustomExtra)
                }
                MSG_PLAY_NEXT -> playNextGift()
            }
        }
    }

    /**
     * Takes the next queued gift and loads its effect; while another effect plays it returns at
     * once, so extra play requests do no harm.
     */
    private fun playNextGift() {
        if (animating) {
            Logger.t(TAG).e("正在显示动画...")
            return
        }
        Logger.t(TAG)
                .d("showGifEffect...MSG_SHOW_GIF_GIFT_SUCCESS")

        // poll returns null on an empty queue, and then nothing happens and animating stays false.
        val message = pendingGifts.poll()
        if (message != null) {
            animating = true
            val gift = message.gift
            val listener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishCurrentEffect()
                }
            }
            EffectLoader.with(CommonUtils.getContext())
                    .setFetcher(DefaultResourceFetcher.getInstance())
                    .setParser(DefaultResourceParser())
                    .load(gift.androidEffect, null, object : OnEffectLoadListener {
                        override fun onLoadComplete(composition: EffectComposition?) {
                            // Loading is asynchronous, so cancel may have run in between; the
                            // loaded effect is then dropped.
                            if (cancelled) {
                                return
                            }
                            Logger.t(TAG)
                                    .d("showGifEffect...loading EffectComposition：" + composition)
                            if (composition != null) {
                                effectView.setConfig(composition)
                                effectView.setVisibility(View.VISIBLE)
                                effectView.play(listener)
                            } else {
                                Logger.t(TAG)
                                        .e("showGifEffect...礼物动效播放失败，播放下一个")
                                // Clearing the flag before posting lets the next request get past
                                // the guard, skipping the gift that failed.
                                animating = false
                                handler.sendEmptyMessage(MSG_PLAY_NEXT)
                            }
                        }
                    })
        }
    }

    /**
     * Runs on the handler thread. One gift can take both paths: a full-screen effect if
     * androidEffect is non-empty, and a slot banner if comboNum is positive.
     */
    private fun queueGift(message: RoomCustomExtra) {
        val gift = message.gift
        if (!TextUtils.isEmpty(gift.androidEffect)) {
            val giftNum = gift.giftNum
            // Example: giftNum 3 queues the same message three times and posts three play
            // requests; the first starts the effect, the other two stop at the animating guard,
            // and the remaining entries are reached through finishCurrentEffect. giftNum 0 queues
            // nothing.
            for (i in 0 until giftNum) {
                pendingGifts.offer(message)
                handler.sendEmptyMessage(MSG_PLAY_NEXT)
            }
        }
        if (gift.comboNum > 0) {
            showGiftInSlot(message)
        }
    }

    /**
     * Entry point for callers; posting instead of acting directly keeps queue and view changes on
     * the handler thread.
     */
    fun onSendGift(message: RoomCustomExtra) {
        Logger.t(TAG)
                .d("onSendGift-------androidEffect : ${message.gift.androidEffect}", true)
        val msg = Message.obtain()
        msg.what = MSG_SEND_GIFT
        msg.obj = message
        handler.sendMessage(msg)
    }

    /**
     * Called when an effect ends and from cancel; it tears down the effect view before checking
     * cancelled, so cancel still clears the screen.
     */
    private fun finishCurrentEffect() {
        animating = false
        effectView.stop()
        effectView.removeAllViews()
        effectView.setVisibility(View.GONE)
        if (cancelled) {
            return
        }
        Logger.t(TAG).d("准备去播放下一个...")
        handler.sendEmptyMessage(MSG_PLAY_NEXT)
    }

    fun cancel() {
        cancelled = true
        // A null token removes every pending message: play requests, queued sends and slot hide
        // timers.
        handler.removeCallbacksAndMessages(null)
        finishCurrentEffect()
    }

    /**
     * Must be called before any effect plays or cancel runs, since effectView is lateinit.
     */
    fun setEffectView(effectView: GJEffectView) {
        this.effectView = effectView
    }

    /**
     * Chooses a slot in three steps: refresh a visible slot already showing this sender and gift,
     * else take a free slot, else replace the visible slot with the lowest price. initSlots must
     * run first, since with no slots groupData[index] fails.
     */
    private fun showGiftInSlot(message: RoomCustomExtra) {
        val gift = message.gift
        val user = message.user

        // Caller-supplied hook, run on every combo gift; it must be assigned before the first one.
        init3BatterTemplateUI()

        var index = groupLayouts.size - 1

        // lowest gift price among the visible slots
        var minPrice = Integer.MAX_VALUE

        // Only visible slots count, both for matching and for the price minimum.
        for (i in groupLayouts.indices) {
            if (groupLayouts[i].visibility != View.VISIBLE) {
                continue
            }
            var data = groupData[i]
            // Using <= sends ties to the later slot: visible prices 10, 5, 5 pick index 2.
            if (data.giftPrice <= minPrice) {
                index = i
                minPrice = data.giftPrice
            }

            // 相同信息刷新
            if (user.uid == data.uid && gift.giftId.toString() == data.giftId) {
                fillGiftData(message, data)
                bindSlot(groupLayouts[i], data)
                return
            }
        }

        // 寻找空闲的view
        run {
            // Free slots are searched from the last index down, so when all three are free the
            // gift goes into slot 2.
            var i = groupLayouts.size - 1
            while (i >= 0) {
                if (groupLayouts[i].visibility != View.VISIBLE) {
                    val data = groupData[i]
                    fillGiftData(message, data)
                    bindSlot(groupLayouts[i], data)
                    return
                }
                i--
            }
        }

        // 寻找最小的view
        val minData = groupData[index]
        // Cancels the old sender's pending hide so it cannot hide the new content early.
        handler.removeMessages(minData.msgWhat)
        // Marking it invisible sends bindSlot down the full entrance branch instead of the count
        // refresh.
        groupLayouts[index].visibility = View.INVISIBLE
        fillGiftData(message, minData)
        bindSlot(groupLayouts[index], minData)
    }

    /**
     * The layout's current visibility picks the branch: if visible, only counts and badges refresh
     * with a count animation; otherwise every field is bound and the full entrance plays. Either
     * way the hide timer restarts.
     */
    private fun bindSlot(content: RelativeLayout, data: GiftEffectViewData) {
        val holder = content.tag as GiftEffectViewHolder
        if (content.visibility == View.VISIBLE) { // 显示过了
            holder.tvGiftGroupCount.text = CommonUtils.getString(R.string.group_gift_num, data.groupCount)
            holder.tvGroupGiftNum.visibility = if (data.giftNum == 1) View.GONE else View.VISIBLE
            holder.tvGroupGiftNum.text = CommonUtils.getString(R.string.group_gift_num, data.giftNum)
            holder.ivActivityIcon.visibility = if (data.isActivityFlag) View.VISIBLE else View.GONE
            holder.background.setBackgroundResource(com.lormedex.calridex.live.ui.GiftEffectUtils.getBackgroundRes(data))

            // The continue label shows only when both counts exceed one, e.g. groupCount 2 and
            // giftNum 5.
            val needShowContinue = data.groupCount > 1 && data.giftNum > 1
            holder.tvContinue.visibility = if (needShowContinue) View.VISIBLE else View.GONE

            val set = AnimatorSet()
            // A giftNum of 66 or more adds the highlight animator and the stars listener.
            val showStars = data.giftNum >= 66

            var bitmapAniCount = com.lormedex.calridex.live.ui.GiftEffectUtils.createCountAnimator(holder.tvGiftGroupCount)
            if (!showStars) {
                set.play(bitmapAniCount)
            } else {
                val aniHigh = com.lormedex.calridex.live.ui.GiftEffectUtils.createHighLightAnimator(holder.bgHighLight)
                set.play(bitmapAniCount).with(aniHigh)
            }
            holder.tvGiftName.text = CommonUtils.getString(R.string.send_to, data.giftName)
            if (showStars) {
                set.addListener(NullSafeStarsListener(holder, set))
            }
            set.start()
        } else {
            ImageLoader.getInstance()
                    .loadImage(holder.ivAvatar.context, holder.ivAvatar, data.avatar, R.drawable.bg_user_default, R.drawable.bg_user_default)
            ImageLoader.getInstance()
                    .loadImage(holder.ivAvatar.context, holder.ivGiftIcon, data.giftIcon, R.drawable.bg_user_default, R.drawable.bg_user_default)
            // tag_second carries the uid that the avatar click listener reads back.
            holder.ivAvatar.setTag(R.id.tag_first, data.nickname)
            holder.ivAvatar.setTag(R.id.tag_second, data.uid)
            holder.ivAvatar.setTag(R.id.tag_three, data.avatar)

            holder.tvNickname.text = data.nickname
            holder.tvGiftName.text = CommonUtils.getString(R.string.send_to, data.giftName)
            holder.tvGroupGiftNum.visibility = if (data.giftNum == 1) View.GONE else View.VISIBLE
            holder.tvGroupGiftNum.text = CommonUtils.getString(R.string.group_gift_num, data.giftNum)
            holder.tvGiftGroupCount.text = CommonUtils.getString(R.string.group_gift_num, data.groupCount)
            holder.ivActivityIcon.visibility = if (data.isActivityFlag) View.VISIBLE else View.GONE
            holder.background.setBackgroundResource(com.lormedex.calridex.live.ui.GiftEffectUtils.getBackgroundRes(data))
            val resResId = com.lormedex.calridex.live.ui.GiftEffectUtils.getHighLightRes(data)
            if (resResId != -1) {
                holder.bgHighLight.setBackgroundResource(resResId)
            }

            val aniContent = com.lormedex.calridex.live.ui.GiftEffectUtils.createContentAnimator(holder.content)
            val aniNick = com.lormedex.calridex.live.ui.GiftEffectUtils.createItemAnimator(holder.tvNickname)
            val aniGiftName = com.lormedex.calridex.live.ui.GiftEffectUtils.createItemAnimator(holder.tvGiftName)
            val aniGiftIcon = com.lormedex.calridex.live.ui.GiftEffectUtils.createItemAnimator(holder.ivGiftIcon)
            val aniCount = com.lormedex.calridex.live.ui.GiftEffectUtils.createItemAnimator(holder.tvGiftGroupCount)
            val aniAvatar = com.lormedex.calridex.live.ui.GiftEffectUtils.createItemAnimator(holder.ivAvatar)
            val aniBitmap = com.lormedex.calridex.live.ui.GiftEffectUtils.createCountAnimator(holder.tvGiftGroupCount)

            val set = AnimatorSet()
            val needShowContinue = data.groupCount > 1 && data.giftNum > 1
            holder.tvContinue.visibility = if (needShowContinue) View.VISIBLE else View.GONE

            val showStars = data.giftNum >= 66
            if (!showStars) {
                // Each builder call relates to aniBitmap: the count animator and every with() item
                // start together once aniContent finishes.
                set.play(aniBitmap).after(aniContent).with(aniNick).with(aniGiftName).with(aniGiftIcon).with(aniCount).with(aniAvatar)
            } else {
                val aniHigh = com.lormedex.calridex.live.ui.GiftEffectUtils.createHighLightAnimator(holder.bgHighLight)
                set.play(aniBitmap).with(aniHigh).after(aniContent).with(aniNick).with(aniGiftName).with(aniGiftIcon).with(aniCount).with(aniAvatar)
            }
            if (showStars) {
                set.addListener(StarsAnimationListener(holder, set))
            }
            set.start()

            // Set after the animators start, so the next update for this slot takes the refresh
            // branch.
            content.visibility = View.VISIBLE
        }
        // Restarting the timer lets each update extend the display: an update 2 s after the
        // entrance moves the hide to 3.5 s after that update.
        handler.removeMessages(data.msgWhat)
        handler.sendEmptyMessageDelayed(data.msgWhat, DISPLAY_DURATION.toLong())
    }

    /**
     * Copies a gift message into a slot's reusable data object. giftName receives the recipient's
     * nickname, or the send_to_all string when toUser is null, and bindSlot then formats it with
     * send_to.
     */
    private fun fillGiftData(message: RoomCustomExtra, data: GiftEffectViewData) {
        var gift = message.gift
        val toUser = message.toUser
        val user = message.user

        val toNickname = if (toUser == null) CommonUtils.getString(R.string.send_to_all) else toUser.nickname

        data.isVisible = true
        data.giftNum = gift.giftNum
        data.groupCount = gift.comboNum

        data.giftId = gift.giftId.toString()
        data.giftPrice = gift.price
        data.giftName = toNickname
        data.giftIcon = gift.imagePreview

        data.nickname = user.nickname
        data.avatar = user.headPic
        data.uid = user.uid

        data.visibleTime = DISPLAY_DURATION
    }

    /**
     * Must run before any combo gift; it binds the three slot layouts, stores a view holder in
     * each layout's tag, and creates one data object per slot.
     */
    fun initSlots(rootView: View) {
        val view1 = rootView.findViewById<RelativeLayout>(R.id.item_gift_group1)
        val view2 = rootView.findViewById<RelativeLayout>(R.id.item_gift_group2)
        val view3 = rootView.findViewById<RelativeLayout>(R.id.item_gift_group3)
        groupLayouts.add(view1)
        groupLayouts.add(view2)
        groupLayouts.add(view3)

        initHolder(view1)
        initHolder(view2)
        initHolder(view3)

        createGroupData()
    }

    private fun initHolder(content: View) {
        val holder = GiftEffectViewHolder()
        holder.tvNickname = content.findViewById(R.id.tv_nickname)
        holder.tvGiftName = content.findViewById(R.id.tv_gift_name)
        holder.tvGroupGiftNum = content.findViewById(R.id.tv_group_gift_num)
        holder.tvGiftGroupCount = content.findViewById(R.id.tv_gift_group_count)
        holder.ivAvatar = content.findViewById(R.id.iv_avatar)
        // Reads the uid stored by bindSlot; if the tag is absent or not a String, the callback is
        // not invoked.
        holder.ivAvatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(CommonUtils.getContext(), "clickHeadInGift")
                val uid = v.getTag(R.id.tag_second) as? String
                uid?.let { clickBatterAvatarListener(it) }
            }
        })
        holder.ivGiftIcon = content.findViewById(R.id.iv_gift_icon)
        holder.background = content.findViewById(R.id.rl_bg_gift)
        holder.tvContinue = content.findViewById(R.id.tv_continue)
        holder.bgHighLight = content.findViewById(R.id.bg_high_light)
        holder.starsImg = content.findViewById(R.id.iv_stars)
        holder.ivActivityIcon = content.findViewById(R.id.iv_activity_icon)
        holder.content = content
        // bindSlot casts this tag back to GiftEffectViewHolder.
        content.tag = holder
    }

    private fun createGroupData() {
        for (i in groupLayouts.indices) {
            // Slot 0 gets MSG_SLOT_ONE, slot 1 MSG_SLOT_TWO and slot 2 MSG_SLOT_THREE, matching
            // the handler cases.
            val data = GiftEffectViewData(MSG_SLOT_ONE + i)
            groupData.add(data)
        }
    }

    /**
     * Uses INVISIBLE rather than GONE; either way the slot is no longer VISIBLE, which is what
     * showGiftInSlot treats as free.
     */
    private fun hideView(content: View) {
        content.clearAnimation()
        content.visibility = View.INVISIBLE
    }

    /**
     * Both hooks are lateinit: the first must be set before any combo gift, the second before an
     * avatar is tapped.
     */
    lateinit var init3BatterTemplateUI: () -> Unit
    lateinit var clickBatterAvatarListener: (String) -> Unit
}
