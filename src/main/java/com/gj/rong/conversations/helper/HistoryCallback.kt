/*
 * Bridges the IM's history callback to Rx: either callback emits one list and then completes the
 * processor, so a subscriber waiting on it always finishes.
 */
package com.gj.rong.conversations.helper

import io.reactivex.processors.ReplayProcessor
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import tv.zenlemex.core.log.Logger

/**
 * Hands a conversation's history page to the processor. A failed read gives an empty page, so one
 * conversation does not fail the whole list.
 */
internal class HistoryCallback(
    private val conversation: Conversation,
    private val processor: ReplayProcessor<List<Message>>
) : RongIMClient.ResultCallback<List<Message>>() {
    override fun onSuccess(messages: List<Message>?) {
        // A null result counts as an empty page.
        processor.onNext(messages ?: emptyList())
        processor.onComplete()
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
        Logger.warn("HistoryCallback", "history of ${conversation.targetId} failed: $errorCode")
        // The error code is only logged; downstream cannot tell a failure from a conversation with
        // no history.
        processor.onNext(emptyList())
        processor.onComplete()
    }
}
