/*
 * Turns the IM client's paged, callback-based conversation query into an Observable of one list
 * per call. The query starts when load is called, not on subscription. A ReplayProcessor keeps the
 * result for whoever subscribes, before or after the callback fires.
 */
package com.gj.rong.conversations.provider

import io.reactivex.Observable
import io.reactivex.processors.ReplayProcessor
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

/**
 * Conversations of the given types from the IM store, a page at a time. The normal list holds the
 * private ones and the system one.
 */
open class RongNormalConversationProvider(
    private vararg val types: Conversation.ConversationType = arrayOf(
        Conversation.ConversationType.PRIVATE, SystemConversationProvider.conversationType
    )
) : ConversationProvider {

    /**
     * latestTime 0 asks for the newest page.
     */
    override fun load(): Observable<MutableList<Conversation>> = load(0)

    override fun load(latestTime: Long): Observable<MutableList<Conversation>> {
        val publisher = ReplayProcessor.create<MutableList<Conversation>>()
        RongIMClient.getInstance().getConversationListByPage(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                // A null list from the IM client becomes an empty one.
                publisher.onNext(conversations.orEmpty().toMutableList())
                publisher.onComplete()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                // The IM error code goes into the message of the error the subscriber gets.
                publisher.onError(IllegalStateException("getConversationListByPage failed: $errorCode"))
            }
        }, latestTime, PAGE_SIZE, *types)
        return publisher.toObservable()
    }

    companion object {
        /**
         * ConversationStore also compares against this value to decide whether more pages exist.
         */
        const val PAGE_SIZE = 20
    }
}
