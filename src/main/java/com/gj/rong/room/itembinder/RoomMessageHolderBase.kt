/*
 * Base view holder for chat-room message rows. bind fills the sender part and the text from a
 * RoomCustomerMessage, and subclasses may override any step.
 */
package com.gj.rong.room.itembinder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gj.basemodule.image.ImageLoader
import com.gj.rong.R
import com.gj.rong.room.message.RoomCustomerMessage
import com.gj.rong.room.message.SimpleUserInfo
import io.rong.imlib.model.Message
import tv.zenlemex.core.util.CommonUtils

/**
 * Base of the room's message rows: the sender (avatar, nickname, owner badge) and the text, or the
 * gift sent.
 */
open class RoomMessageHolderBase(view: View, protected val mCallback: Callback?) : RecyclerView.ViewHolder(view) {

    /** What the row's host is told about. */
    interface Callback

    protected var mMessage: Message? = null

    open val callback: Callback?
        get() = mCallback

    open fun bind(message: Message, lastMessage: Message?) {
        mMessage = message
        // Any other content type gives null here. The row then shows no nickname, no badge and the
        // default avatar, with empty text.
        val content = message.content as? RoomCustomerMessage
        bindUserInfo(content?.extra?.user, message.targetId)
        (findViewCached(R.id.tvContent) as TextView).text = when {
            content == null -> ""
            // Text precedence: a gift line first, then the extra's displayContent, then the raw
            // content.
            content.isGiftMsg -> CommonUtils.getString(R.string.room_gift_sent, content.giftName)
            else -> content.extra?.msgInfo?.displayContent ?: content.content
        }
    }

    open fun bindUserInfo(simple: SimpleUserInfo?, roomId: String) {
        (findViewCached(R.id.tvNickname) as TextView).text = simple?.nickname
        // tvOwner is looked up with a safe call, so a row layout without the badge still binds.
        findViewCached(R.id.tvOwner)?.visibility = if (simple?.isOwner == true) View.VISIBLE else View.GONE
        val avatar = findViewCached(R.id.ivAvatar) as ImageView
        // A missing or empty head picture sets the default drawable directly; otherwise that
        // drawable also serves as the placeholder and the error image.
        if (TextUtils.isEmpty(simple?.headPic)) {
            avatar.setImageResource(R.drawable.bg_user_default)
        } else {
            ImageLoader.getInstance().builder().placeholder(R.drawable.bg_user_default)
                    .error(R.drawable.bg_user_default).load(simple?.headPic).into(itemView.context, avatar)
        }
    }

    /**
     * Searches the item view on every call; it is open, so a subclass can change the lookup.
     */
    open fun findViewCached(resId: Int): View? = itemView.findViewById(resId)

    open fun clearViewCache() {}
}
