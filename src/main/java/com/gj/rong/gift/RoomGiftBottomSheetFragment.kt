/*
 * Room gift panel built on GiftBottomSheetFragment and the activity-shared RoomViewModel, which
 * supplies the gift list, the balance and two close signals. A receiver picker lets the user
 * choose which room member gets the gift. The picker popup is created on the first tap and reused
 * after that. A LiveData observer keeps its member list current, and each show or dismiss is
 * reported to the view model. The chosen member is kept in selectedMember, read through
 * selectedReceiver and set from outside through updateReceiver.
 */
package com.gj.rong.gift

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lormedex.social.gift.GiftReceiverPopup
import com.gj.rong.R
import com.gj.rong.room.RoomViewModel
import com.gj.rong.room.model.RoomMember
import com.gj.rong.utils.DismissListener
import tv.zenlemex.core.util.CommonUtils

class RoomGiftBottomSheetFragment : GiftBottomSheetFragment() {

    private lateinit var viewModel: RoomViewModel

    private var selectedMember: RoomMember? = null
    private var giftDialog: GiftReceiverPopup? = null

    override fun initMembers() {
        super.initMembers()
        viewModel = ViewModelProvider(requireActivity()).get(RoomViewModel::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Each new gift list is stored and the panel redrawn, and either close signal below hides
        // the panel.
        viewModel.roomGifts().observe(this ) {
            setRoomGifts(it)
            showGifts()
        }

        viewModel.balance().observe(this) {
            setBalance(it)
        }

        viewModel.closeGiftPanelEvent().observe(this) {
            hide()
        }

        viewModel.closeGiftPanelMessage().observe(this) {
            hide()
        }
    }

    override fun initWidgets() {
        super.initWidgets()
        receiverView.visibility = View.VISIBLE
        //显示礼物接受者选择页
        receiverView.setOnClickListener {
            showReceiverPopup()
        }

    }

    private fun showReceiverPopup() {
        if (null == giftDialog) {
            giftDialog = GiftReceiverPopup(requireActivity()).apply {
                //设置关闭监听
                setDismissListener(object : DismissListener {
                    override fun onDismiss() {
                        // Returns early, leaving the showing flag untouched, when
                        // CommonUtils.isFastDoubleClick(500) reports true.
                        if (CommonUtils.isFastDoubleClick(500)) return
                        viewModel.setMemberPopupShowing(false)
                    }

                })
                //设置礼物接收者
                setOnSelectChangeListener {
                    val tvReceiver = requireView().findViewById<TextView>(R.id.tvReceiver)

                    tvReceiver.text = CommonUtils.getString(R.string.gift_receiver, it.nickname)
                    selectedMember = it
                    dismiss()
                }
            }

            // Registered only when the popup is first created, so later opens reuse this single
            // observer instead of adding more.
            viewModel.roomMembers().observe(this) {
                giftDialog?.setMembers(it)
            }

            giftDialog?.show(receiverView, true)
        } else {
            giftDialog?.show(receiverView, true)
        }

        // Runs on every open, whether the popup was just built or reused.
        viewModel.setMemberPopupShowing(true)
    }

    fun selectedReceiver(): RoomMember? {
        return selectedMember
    }

    fun updateReceiver(member: RoomMember?) {
        // A null member is ignored, so the previous selection and label stay in place.
        if (null == member) {
            return
        }
        receiverView.text = CommonUtils.getString(R.string.gift_receiver, member.nickname)
        selectedMember = member
    }
}
