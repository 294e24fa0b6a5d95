/*
 * Tracks a set of conversation target IDs so that lookups can return at once for IDs never
 * registered. Adding a duplicate is only logged, since the set keeps one copy.
 */
package com.gj.rong.conversations.helper

import tv.zenlemex.core.log.Logger

class ConversationExistChecker {
    private val targetIds = HashSet<String>()

    fun addTargetId(targetId: String) {
        if (isTargetIdAbsent(targetId)) {
        } else {
            Logger.debug(TAG, "重复添加了.... ---> $targetId", true)
        }
        // Runs whether or not the ID was already present.
        targetIds.add(targetId)
    }

    fun removeTargetId(targetId: String) {
        targetIds.remove(targetId)
    }

    fun isTargetIdAbsent(targetId: String): Boolean {
        return !targetIds.contains(targetId)
    }

    fun clear() {
        targetIds.clear()
    }

    companion object {
        private const val TAG = "ConversationExistChecker"
    }
}
