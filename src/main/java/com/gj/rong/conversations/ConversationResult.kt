package com.gj.rong.conversations

import com.gj.rong.room.model.SimpleRoomData
import io.rong.imlib.model.Conversation

/** The answer to loadRoom: the partner's room, or why there is none. */
class ConversationResult(
    val success: Boolean,
    val conversation: Conversation,
    val roomData: SimpleRoomData?,
    val message: String?
)
