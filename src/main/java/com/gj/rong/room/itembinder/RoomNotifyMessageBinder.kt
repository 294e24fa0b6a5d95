/*
 * Renders room notification messages as a single text line and hides items that have nothing to
 * show. The binder inflates holders, and each holder reads the message's RoomNotifyExtra. Type 1
 * extras become a welcome sentence with clickable spans. A tap on the nickname posts a
 * ClickMessage on ClickMessageBus. A tap on the welcome text goes to the NotifyClickListener.
 * Other types, or a bare content string, are shown as plain text.
 */
package com.gj.rong.room.itembinder

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gj.basemodule.model.UserInfoConfig
import com.gj.rong.R
import com.gj.rong.bean.ClickMessage
import com.gj.rong.room.message.RoomNotifyExtra
import com.gj.rong.room.message.RoomNotifyMessage
import com.gj.rong.utils.ClickMessageBus
import io.rong.imlib.model.Message
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import tv.zenlemex.core.util.CommonUtils

/**
 * Needs a NotifyClickListener, which receives the uid and nickname when the welcome text is
 * tapped.
 */
class RoomNotifyMessageBinder(val onClickListener: NotifyClickListener): ItemViewBinder<Message, RoomNotifyMessageBinder.RoomNotifyMsgHolder>(){

    var messages: List<Message>? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RoomNotifyMsgHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RoomNotifyMsgHolder, item: Message) {
        bindHolder(holder, item)
    }

    /**
     * Hiding also shrinks the item to zero size, so the list leaves no blank gap. Showing restores
     * full width and wrapped height. Both ways must be set on every bind, because holders are
     * recycled between shown and hidden items.
     */
    fun updateItemVisibility(visible: Boolean, itemView: View) {
        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            if (visible) {
                height = RecyclerView.LayoutParams.WRAP_CONTENT
                width = RecyclerView.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                height = 0
                width = 0
            }
        }.also { itemView.layoutParams = it }
    }


    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): RoomNotifyMsgHolder {
        val itemView = inflater.inflate(R.layout.rong_item_room_message_notify, parent, false)
        return RoomNotifyMsgHolder(itemView)
    }

    protected fun bindHolder(holder: RoomNotifyMsgHolder, message: Message) {
        holder.bindMessage(message)
    }


    inner class RoomNotifyMsgHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        /**
         * There are three outcomes. A RoomNotifyMessage with an extra is always shown, even when
         * its text is empty. Without an extra, it is shown only if its content string is
         * non-empty. Any other content type hides the item.
         */
        fun bindMessage(message: Message) {
            if (message.content is RoomNotifyMessage) {
                (message.content as RoomNotifyMessage).extra?.also { extra ->
                    updateItemVisibility(true, containerView)
                    if (extra.messageType == 1) {
                        val isSelf = UserInfoConfig.getInstance().id == extra.uid
                        // For nickname "Ann" seen by another user, the text is the prefix, "Ann",
                        // then "的加入！点击欢迎". The profile span covers 7 to 10 and the welcome span
                        // covers the final four characters. When the viewer is the member, the
                        // text ends at "的加入！" and has no welcome span.
                        val spanStr: SpannableString = SpannableString("欢迎家族新成员" + extra.nickname +
                                if (isSelf) "的加入！" else "的加入！点击欢迎")
                        // the nickname follows the 7-character welcome prefix
                        spanStr.setSpan(UserProfileClickSpan(extra), 7, 7 + extra.nickname.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        if (!isSelf) {
                            // the last 4 characters are the clickable welcome text
                            spanStr.setSpan(WelcomeClickSpan(extra), spanStr.length-4, spanStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                        containerView.findViewById<TextView>(R.id.tvContent).apply {
                            setText(spanStr)
                        }
                        containerView.findViewById<TextView>(R.id.tvContent).apply {
                            // Without this movement method the TextView does not route taps to the
                            // ClickableSpans.
                            setMovementMethod(LinkMovementMethod.getInstance())
                        }
                    }
                    else if (extra.messageType == 3) {
                        containerView.findViewById<TextView>(R.id.tvContent).apply {
                            setText(extra.content)
                        }
                    }
                    else {
                        containerView.findViewById<TextView>(R.id.tvContent).apply {
                            setText(extra.content)
                        }
                    }
                } ?: let {
                    if (!TextUtils.isEmpty((message.content as RoomNotifyMessage).content)) {
                        updateItemVisibility(true, containerView)
                        containerView.findViewById<TextView>(R.id.tvContent).apply {
                            setText((message.content as RoomNotifyMessage).content)
                        }
                    }
                    else {
                        updateItemVisibility(false, containerView)
                    }
                }
            }
            else {
                // Content that is not a RoomNotifyMessage is collapsed, so it takes no room in the
                // list.
                updateItemVisibility(false, containerView)
            }
        }

        /**
         * A tap posts a "user" ClickMessage carrying the extra's uid, with the other two fields
         * empty. The text is drawn in the rong_verify color without underline.
         */
        inner class UserProfileClickSpan(private val extra: RoomNotifyExtra) : ClickableSpan() {
            override fun onClick(widget: View) {
                var clickMessage: ClickMessage = ClickMessage("user", extra.uid, "", "")
                ClickMessageBus.getInstance().post(clickMessage)
            }

            override fun updateDrawState(paint: TextPaint) {
                paint.setColor(CommonUtils.getColor(R.color.rong_verify))
                paint.setUnderlineText(false)
            }
        }

        /**
         * A tap hands the extra's uid and nickname to the binder's listener. The text is drawn
         * underlined in the rong_verify color.
         */
        inner class WelcomeClickSpan(private val extra: RoomNotifyExtra) : ClickableSpan() {
            override fun onClick(widget: View) {
                onClickListener.onUserClick(extra.uid, extra.nickname)
            }

            override fun updateDrawState(paint: TextPaint) {
                paint.setColor(CommonUtils.getColor(R.color.rong_verify))
                paint.setUnderlineText(true)
            }
        }
    }

    /**
     * WelcomeClickSpan calls onUserClick.
     */
    interface NotifyClickListener {
        fun onDefaultClick(text: String?)
        fun onUserClick(uid: String, nickname: String)
    }
}
