/*
 * Binds chat messages into holders inflated from the rong_item_room_message_others layout, passing
 * each the constructor's callback. When binding, the holder also receives the previous message
 * from `messages`, found by adapter position. The owner has to keep that list set and aligned with
 * the adapter's items.
 */
package com.gj.rong.room.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.gj.rong.R
import io.rong.imlib.model.Message
import me.drakeet.multitype.ItemViewBinder

class RoomOtherMsgBinder(val listener: RoomMessageHolderBase.Callback?) : ItemViewBinder<Message, RoomOtherMsgHolder>(){

    var messages: List<Message>? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RoomOtherMsgHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RoomOtherMsgHolder, item: Message) {
        bindHolder(holder, item)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): RoomOtherMsgHolder {
        val itemView = inflater.inflate(R.layout.rong_item_room_message_others, parent, false)
        return RoomOtherMsgHolder(itemView, listener)
    }

    protected fun bindHolder(holder: RoomOtherMsgHolder, message: Message) {
        // hand the preceding message to the holder when it is available
        if (getPosition(holder) > 0
                && messages?.size?:0 >= getPosition(holder)){
            // Position 0, a null list, or a list shorter than the position all lead to the null
            // branch below.
            holder.bind(message, messages?.get(getPosition(holder) - 1))
        }
        else{
            holder.bind(message, null)
        }

    }
}
