/*
 * Callback through which the conversation list reports partners with unread messages.
 */
package com.gj.rong.conversations.im

/** Told of each conversation that has unread messages when the list is built. */
interface ConversationHandler {
    fun onUnread(targetId: String)
}
