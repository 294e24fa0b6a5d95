/*
 * Binds chat messages into holders inflated from the rong_item_room_message_me layout. Each holder
 * it creates gets the resend listener and the callback from the constructor. When binding, the
 * holder also receives the message just before it, looked up by adapter position in `messages`.
 * The owner must keep `messages` set and in step with the adapter's items for that lookup to be
 * right.
 */
package com.gj.rong.room.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.gj.rong.R
import io.rong.imlib.model.Message
import me.drakeet.multitype.ItemViewBinder

class RoomMeMsgBinder(
        private val listener: RoomMessageHolderBase.Callback?,
        private val errorIconClickListener: RoomMeMsgHolder.OnResendListener
):ItemViewBinder<Message, RoomMeMsgHolder>(){

    var messages: List<Message>? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RoomMeMsgHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RoomMeMsgHolder, item: Message) {
        bindHolder(holder, item)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): RoomMeMsgHolder {
        val itemView = inflater.inflate(R.layout.rong_item_room_message_me, parent, false)
        return RoomMeMsgHolder(itemView, errorIconClickListener, listener)
    }

    protected fun bindHolder(holder: RoomMeMsgHolder, message: Message) {
        // hand the preceding message to the holder when it is available
        if (getPosition(holder) > 0
                && messages?.size?:0 >= getPosition(holder) ){
            // An index of position minus one is in range only when position is above zero and size
            // is at least position: with position 3 and size 3, get(2) is passed. A null list
            // counts as size 0, so the holder gets null.
            holder.bind(message, messages?.get(getPosition(holder) - 1))
        }
        else{
            holder.bind(message, null)
        }


    }
}
