/*
 * Sets a conversation's latestMessage to the content of the valid message with the highest message
 * ID. It runs as a mapping step in an RxJava chain.
 */
package com.gj.rong.conversations.helper

import com.gj.rong.utils.isValid
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

internal class LatestMessageUpdater(private val conversation: Conversation) : Function<List<Message>, Unit> {

    override fun apply(messages: List<Message>) {
        setLatestMessageFrom(messages)
    }

    private fun setLatestMessageFrom(messages: List<Message>) {
        // A starting ID of 0 means only valid messages with positive IDs can be chosen.
        var latestMessageId = 0
        var index = 0
        messages.forEachIndexed { i, message ->
            if (message.isValid && message.messageId > latestMessageId) {
                latestMessageId = message.messageId
                index = i
            }
        }
        // If no message qualifies, index stays 0 and the first message's content is still used. An
        // empty list leaves the conversation unchanged.
        if (messages.isNotEmpty()) {
            conversation.latestMessage = messages[index].content
        }
    }
}
