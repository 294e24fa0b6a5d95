/*
 * Fetches recent history for each conversation that passes the filter. It fills in each
 * conversation's latest valid message. The updated conversations come back as one list.
 */
package com.gj.rong.conversations.helper

import com.lormedex.calridex.common.RxSchedulers
import io.reactivex.Observable
import io.reactivex.processors.ReplayProcessor
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class ValidLatestMessageFinder {
    private companion object {
        private const val TAG = "ValidLatestMessageFinder"

        private const val HISTORY_COUNT = 30
    }

    /**
     * flatMap may emit results out of input order. toList(20) only sets the collected list's
     * initial capacity.
     */
    fun findLatestValidMessages(conversations: List<Conversation>): Observable<List<Conversation>> {
        return Observable.fromIterable(conversations)
            .filter(ConversationFilter(conversations))
            .flatMap { findLatestValidMessage(it) }
            .toList(20)
            .toObservable()
    }

    /**
     * 找到最新的一条有效消息
     */
    fun findLatestValidMessage(conversation: Conversation): Observable<Conversation> {
        // The processor is handed to the history callback. Replay keeps any emitted list so that a
        // subscriber arriving later still receives it.
        val future = ReplayProcessor.create<List<Message>>()
        RongIMClient.getInstance().getHistoryMessages(conversation.conversationType, conversation.targetId, 9999999,
            HISTORY_COUNT, HistoryCallback(conversation, future)
        )
        // LatestMessageUpdater mutates the conversation in place before ConversationMapper turns
        // the result into the emitted value.
        return future.toObservable()
            .compose(RxSchedulers.applySchedulers())
            .map(LatestMessageUpdater(conversation))
            .map(ConversationMapper(conversation))
    }
}
