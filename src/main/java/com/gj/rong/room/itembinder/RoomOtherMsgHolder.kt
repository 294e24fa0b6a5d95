/*
 * A message holder whose `callback` returns the same listener it passes to RoomMessageHolderBase's
 * constructor.
 */
package com.gj.rong.room.itembinder

import android.view.View

class RoomOtherMsgHolder(view: View, private val listener: RoomMessageHolderBase.Callback?) : RoomMessageHolderBase(view, listener){

    override val callback: RoomMessageHolderBase.Callback?
        get() = listener

}
