/*
 * Ignores its Unit input and always returns the conversation given at construction, turning a
 * completion signal into that conversation.
 */
package com.gj.rong.conversations.helper

import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation

/** Hands on the conversation once its latest message is set. */
internal class ConversationMapper(private val conversation: Conversation) : Function<Unit, Conversation> {
    override fun apply(t: Unit): Conversation = conversation
}
