/*
 * Reads group conversations by passing only the GROUP type to the parent provider; @JvmStatic
 * exposes that type to Java as a static.
 */
package com.gj.rong.conversations.provider

import io.rong.imlib.model.Conversation

/** The group conversations from the IM store. */
class GroupConversationProvider : RongNormalConversationProvider(conversationType) {
    companion object {
        @JvmStatic
        val conversationType: Conversation.ConversationType = Conversation.ConversationType.GROUP
    }
}
