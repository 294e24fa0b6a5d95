/*
 * Used as an Rx predicate: test returns true when a conversation's latest message fails
 * isValidPreview, and logs that conversation's target id with the list size. The list is read only
 * for that log line.
 */
package com.gj.rong.conversations.helper

import com.gj.rong.utils.isValidPreview
import io.reactivex.functions.Predicate
import io.rong.imlib.model.Conversation
import tv.zenlemex.core.log.Logger

/**
 * Keeps the conversations of the list whose latest message cannot be shown as a preview: their
 * history is searched for a valid one.
 */
internal class ConversationFilter(private val conversations: List<Conversation>) : Predicate<Conversation> {
    override fun test(conversation: Conversation): Boolean {
        val invalid = !conversation.latestMessage.isValidPreview
        if (invalid) {
            Logger.debug("ConversationFilter", "${conversation.targetId} of ${conversations.size} needs its latest valid message")
        }
        return invalid
    }
}
