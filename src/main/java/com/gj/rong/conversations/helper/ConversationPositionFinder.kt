/*
 * Locates conversations in a mixed list of adapter items and picks insertion points by recency.
 * Each lookup first asks the shared ConversationExistChecker whether the target ID is registered,
 * and returns -1 or null at once if it is not. The checker must therefore be kept in step with the
 * list, or present items become unfindable. A match needs both conversation type and target ID to
 * be equal. Items that are not RongModel are skipped.
 */
package com.gj.rong.conversations.helper

import com.gj.rong.bean.RongModel
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class ConversationPositionFinder(
    private val conversationExistChecker: ConversationExistChecker
) {
    fun indexOfMessage(items: List<Any>, message: Message): Int {
        val messageTargetId = message.targetId
        if (conversationExistChecker.isTargetIdAbsent(messageTargetId)) return -1

        for (index in items.indices) {
            val curr = items[index]
            if (curr is RongModel && matchesMessage(curr.conversation, message)) {
                return index
            }
        }
        return -1
    }

    fun indexOfConversation(items: List<Any>, conversation: Conversation): Int {
        val conversationTargetId = conversation.targetId
        if (conversationExistChecker.isTargetIdAbsent(conversationTargetId)) return -1
        // 此处可能有性能问题
        for (index in items.indices) {
            val curr = items[index]
            if (curr is RongModel && isSameConversation(curr.conversation, conversation)) {
                return index
            }
        }
        return -1
    }

    /**
     * Only type and target ID take part in the match, so other fields of the model are ignored.
     */
    fun indexOfModel(items: List<Any>, rongModel: RongModel): Int {
        return indexOfConversation(items, rongModel.conversation)
    }

    fun findMatchingModel(items: List<Any>, rongModel: RongModel): RongModel? {
        val targetId = rongModel.conversation.targetId
        if (conversationExistChecker.isTargetIdAbsent(targetId)) return null

        for (curr in items) {
            if (curr !is RongModel) continue
            if (isSameConversation(curr.conversation, rongModel.conversation)) {
                return curr
            }
        }
        return null
    }

    private fun isSameConversation(conversation: Conversation, next: Conversation): Boolean {
        return conversation.conversationType == next.conversationType && conversation.targetId == next.targetId
    }

    /**
     * 当前的数据
     * [message] 请求回来的最新一条
     */
    private fun matchesMessage(conversation: Conversation, message: Message): Boolean {
        return message.conversationType == conversation.conversationType && message.targetId == conversation.targetId
    }

    /**
     * Returns the later of the sent and received times. On a tie the received time is returned,
     * which is the same value.
     */
    private fun lastActivityTime(conversation: Conversation): Long {
        return if (conversation.sentTime > conversation.receivedTime) {
            conversation.sentTime
        } else {
            conversation.receivedTime
        }
    }

    /**
     * 通过会话的时间，在 Conversation 列表中找到合适的插入位置
     */
    // todo：注意性能
    fun findInsertIndex(data: RongModel, items: List<Conversation>): Int {
        // Assumes items are ordered newest first and returns the first position whose time is not
        // newer than data's, so on ties data goes ahead. Example: item times [50, 30, 10] and data
        // time 30 give index 1.
        val lastActivityTime = lastActivityTime(data.conversation)
        items.forEachIndexed { index, item ->
            if (lastActivityTime >= lastActivityTime(item)) {
                return index
            }
        }
        // Older than every item (or an empty list): the end.
        return items.size
    }

    /**
     * 通过消息的时间，找到合适的插入位置
     */
    fun findInsertIndexInModels(data: RongModel, items: List<RongModel>): Int {
        // Same scan as findInsertIndex, but reads each model's conversation. Example: times [40,
        // 20] and data time 5 give 2, the end.
        val lastActivityTime = lastActivityTime(data.conversation)
        items.forEachIndexed { index, item ->
            if (lastActivityTime >= lastActivityTime(item.conversation)) {
                return index
            }
        }
        return items.size
    }
}
