/*
 * Plays room gift animations: a GiftAnimationController draws on the layout's GJEffectView and is
 * fed each RoomCustomExtra, either from the activity-shared RoomViewModel's giftMessages stream or
 * directly through showGift. Both lateinit fields are set in initViews, so onFragmentShow,
 * onDestroyView and showGift depend on it having run first. The controller is cancelled when the
 * view is destroyed, while the subscription lasts until ON_DESTROY.
 */
package com.gj.rong.gift

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.gj.basemodule.base.BaseKotlinFragment
import com.gj.effect.GJEffectView
import com.gj.rong.R
import com.gj.rong.room.RoomViewModel
import com.gj.rong.room.message.RoomCustomExtra
import com.orhanobut.logger.Logger
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class ChatGiftPlayFragment : BaseKotlinFragment() {

    private lateinit var animation: GiftAnimationController
    private lateinit var viewModel: RoomViewModel

    companion object {
        @JvmStatic
        fun newInstance(): ChatGiftPlayFragment {
            return ChatGiftPlayFragment()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_chat_gift_play

    override fun initViews() {
        // Scoped to the activity, so this fragment shares one RoomViewModel with anything else
        // using the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(RoomViewModel::class.java)
        animation = GiftAnimationController()
        animation.setEffectView(requireView().findViewById<GJEffectView>(R.id.effectView))
        animation.init3BatterTemplateUI = {
            if (null != requireView().findViewById<View>(R.id.viewStubThreeGiftBatter)) {
                requireView().findViewById<ViewStub>(R.id.viewStubThreeGiftBatter).visibility = View.VISIBLE
                animation.initSlots( mRootView )
            }
        }
        // A tap on a batter avatar hands its uid to navigateToUserInfo, which opens the profile
        // route with it as USER_ID.
        animation.clickBatterAvatarListener = { navigateToUserInfo(it) }
    }

    private fun navigateToUserInfo(uid: String) {
        Logger.d("点击礼物弹幕准备跳转 ... $uid")
        ARouter.getInstance().build("/chat/OtherInfoActivity").withString("USER_ID", uid).navigation()
    }

    override fun onFragmentShow(savedInstanceState: Bundle?) {
        viewModel.giftMessages()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                animation.onSendGift(it)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animation.cancel()
    }

    /**
     * 展示送出的礼物
     *
     */
    fun showGift( extra: RoomCustomExtra ) {
        animation.onSendGift(extra)
    }

}
