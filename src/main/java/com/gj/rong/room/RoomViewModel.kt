package com.gj.rong.room

import androidx.lifecycle.ViewModel
import com.gj.rong.room.message.RoomCustomExtra
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The state of one chat room, shared by the fragments of its activity. */
class RoomViewModel : ViewModel() {

    private val giftMessages = PublishSubject.create<RoomCustomExtra>()

    /** The room's gift messages, as they arrive. */
    fun giftMessages(): Observable<RoomCustomExtra> = giftMessages
}
