/*
 * Binds the current user's own chat messages in a room. `bind` shows either an error icon or a
 * progress bar depending on the message's send status. Tapping the error icon hands the bound
 * message to a resend listener. Sender details are always filled from the local user's profile,
 * and child-view lookups are memoised in a lazily created map.
 */
package com.gj.rong.room.itembinder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.gj.basemodule.model.UserInfoConfig
import com.gj.rong.R
import com.gj.rong.room.manager.RoomInfoManager
import com.gj.rong.room.message.SimpleUserInfo
import io.rong.imlib.model.Message
import tv.zenlemex.core.log.Logger

class RoomMeMsgHolder(view: View, private val resendListener: OnResendListener?, callback: RoomMessageHolderBase.Callback?) :
    RoomMessageHolderBase(view, mCallback = callback) {

    private val errorIcon: ImageView = itemView.findViewById(R.id.ivError)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progressbar)
    override fun bind(message: Message, lastMessage: Message?) {
        super.bind(message, lastMessage)
        // SENT hides both indicators, FAILED shows only the error icon, and SENDING shows only the
        // spinner. Any other status hides both, so a recycled row never keeps a stale indicator.
        when (message.sentStatus) {
            Message.SentStatus.SENT -> {
                errorIcon.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
            Message.SentStatus.FAILED -> {
                Logger.debug(
                    "RoomMeMsgHolder",
                    "当前消息msg:" + message.content + " 的 发送状态：" + message.sentStatus,
                    true
                )
                errorIcon.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
            Message.SentStatus.SENDING -> {
                errorIcon.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
            else -> {
                errorIcon.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
        }
    }

    init {
        // Tapping the error icon asks the listener to resend the bound message
        errorIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the base class's `mMessage`, whatever `bind` last stored. With no
                // listener, the tap does nothing.
                resendListener?.onResend(mMessage)
            }
        })
    }

    override val callback: RoomMessageHolderBase.Callback?
        get() = mCallback

    /**
     * The `simple` argument is ignored. The profile comes from `UserInfoConfig`, and `isOwner` is
     * computed per `roomId`.
     */
    override fun bindUserInfo(simple: SimpleUserInfo?, roomId: String) {
        val ownInfo = SimpleUserInfo()
        ownInfo.age = UserInfoConfig.getInstance().age
        ownInfo.headPic = UserInfoConfig.getInstance().headPic
        ownInfo.isOwner = RoomInfoManager.getInstance().isOwner(roomId)
        ownInfo.nickname = UserInfoConfig.getInstance().nickname
        ownInfo.sex = UserInfoConfig.getInstance().sex
        ownInfo.uid = UserInfoConfig.getInstance().id
        super.bindUserInfo(ownInfo, roomId)
    }

    /**
     * Stays null until the first `findViewCached` call creates it.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun findViewCached(resId: Int): View? {
        val cache = this.viewCache ?: HashMap<Int, View>().also {
            this.viewCache = it
        }

        var view = cache[resId]
        // Ids that are not found are never cached, so later calls retry `findViewById`.
        if (view == null) {
            var found = itemView?.findViewById<View>(resId)
            if (null == found) {
                return null
            }
            view = found
            cache[resId] = view
        }
        return view
    }

    override fun clearViewCache() {
        // Empties the map but keeps it for reuse, which forces fresh lookups afterwards.
        viewCache?.clear()
    }

    interface OnResendListener {
        fun onResend(message: Message?)
    }
}
