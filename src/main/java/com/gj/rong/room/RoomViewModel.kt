/*
 * Holds one chat room's state for its activity and fragments: gifts on offer, coin balance,
 * members, gift messages to play and panel-close signals. load must run first, since it sets
 * roomId, which loadMembers and sendGift read. Server results arrive through RoomRepository and
 * land in LiveData. Member loads also record in RoomInfoManager whether the signed-in user owns
 * the room.
 */
package com.gj.rong.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gj.basemodule.model.UserInfoConfig
import com.gj.rong.model.RoomGiftResponse
import com.gj.rong.observer.BaseObserver
import com.gj.rong.room.manager.RoomInfoManager
import com.gj.rong.room.message.RoomCustomExtra
import com.gj.rong.room.message.RoomCustomerMessage
import com.gj.rong.room.message.SimpleUserInfo
import com.gj.rong.room.model.RoomMember
import com.lormedex.calridex.live.model.LiveGift
import com.lormedex.calridex.live.model.LiveRoomGifts
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.rong.imlib.model.Message
import tv.zenlemex.core.network.exception.ApiException

/** The state of one chat room, shared by the fragments of its activity. */
class RoomViewModel : ViewModel() {

    /**
     * A PublishSubject replays nothing, so a player that subscribes late misses gifts emitted
     * before it subscribed.
     */
    private val giftMessages = PublishSubject.create<RoomCustomExtra>()
    private val roomGifts = MutableLiveData<LiveRoomGifts>()
    private val balance = MutableLiveData<String>()
    private val closeGiftPanelEvent = MutableLiveData<Any>()
    private val closeGiftPanelMessage = MutableLiveData<String>()
    private val roomMembers = MutableLiveData<List<RoomMember>>()

    /**
     * lateinit: reading it before load throws UninitializedPropertyAccessException.
     */
    lateinit var roomId: String
        private set

    /** The room's gift messages, as they arrive. */
    fun giftMessages(): Observable<RoomCustomExtra> = giftMessages

    fun roomGifts(): LiveData<LiveRoomGifts> = roomGifts

    fun balance(): LiveData<String> = balance

    /** The panel is to close (the user went to recharge). */
    fun closeGiftPanelEvent(): LiveData<Any> = closeGiftPanelEvent

    /** The panel is to close because a send failed: the server's reason. */
    fun closeGiftPanelMessage(): LiveData<String> = closeGiftPanelMessage

    fun roomMembers(): LiveData<List<RoomMember>> = roomMembers

    /** The receiver picker opens on the members as they are now: the list is fetched again. */
    fun setMemberPopupShowing(showing: Boolean) {
        // Only opening the picker triggers a reload; hiding it does nothing.
        if (showing) {
            loadMembers()
        }
    }

    /** Loads what the room shows: its gifts, the balance and its members. */
    fun load(roomId: String) {
        this.roomId = roomId
        // The three loads run independently and may finish in any order; each result only sets its
        // own LiveData.
        RoomRepository.getInstance().roomGifts.subscribe(object : BaseObserver<LiveRoomGifts>() {
            override fun onNext(gifts: LiveRoomGifts) {
                roomGifts.value = gifts
            }
        })
        RoomRepository.getInstance().balance.subscribe(object : BaseObserver<String>() {
            override fun onNext(coins: String) {
                balance.value = coins
            }
        })
        loadMembers()
    }

    private fun loadMembers() {
        RoomRepository.getInstance().getRoomMembers(roomId).subscribe(object : BaseObserver<List<RoomMember>>() {
            override fun onNext(members: List<RoomMember>) {
                // The signed-in user is found by uid. When absent, me is null and the room is
                // recorded as not owned.
                val me = members.firstOrNull { it.uid == UserInfoConfig.getInstance().id }
                // Ownership is stored before the members are published, so observers of
                // roomMembers already see it. patriarch 1 means owner; any other value means not.
                RoomInfoManager.getInstance().setOwner(roomId, me?.patriarch == 1)
                roomMembers.value = members
            }
        })
    }

    /** A message of this room arrived: a gift is played. */
    fun receive(message: Message) {
        val content = message.content
        // Only gift messages are played; the activity has already shown every message.
        if (content is RoomCustomerMessage && content.isGiftMsg) {
            giftMessages.onNext(content.extra)
        }
    }

    fun closeGiftPanel() {
        // Unit serves as any non-null value. LiveData dispatches every set, so each call closes
        // the panel again.
        closeGiftPanelEvent.value = Unit
    }

    /**
     * Sends count of the gift to the receiver (null: the whole room); sent is told the gift
     * message, which is also played.
     */
    fun sendGift(gift: LiveGift, count: String, receiver: RoomMember?, sent: (RoomCustomerMessage) -> Unit) {
        // A null receiver becomes an empty uid, the whole-room form of the request.
        RoomRepository.getInstance().sendGift(roomId, receiver?.uid ?: "", gift.id, count)
                .subscribe(object : BaseObserver<RoomGiftResponse>() {
                    override fun onNext(response: RoomGiftResponse) {
                        // The new balance comes from the response rather than from a second fetch.
                        balance.value = response.totalMfCoin
                        val me = SimpleUserInfo.fromConfig(UserInfoConfig.getInstance(),
                                RoomInfoManager.getInstance().isOwner(roomId))
                        // he stays null for a whole-room gift.
                        val he = receiver?.let { SimpleUserInfo(it.uid, it.nickname, it.avatar) }
                        val message = RoomCustomerMessage.obtainGiftMsg(roomId, response.gift, me, he)
                        giftMessages.onNext(message.extra)
                        sent(message)
                    }

                    override fun onApiError(e: ApiException): Boolean {
                        // The server's reason reaches the panel through closeGiftPanelMessage;
                        // sent is never called on failure.
                        closeGiftPanelMessage.value = e.message
                        return true
                    }
                })
    }
}
