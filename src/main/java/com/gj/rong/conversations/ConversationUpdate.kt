package com.gj.rong.conversations

/** The IM connection as the conversation list shows it: connected, or why not. */
data class ConversationUpdate(val connected: Boolean, val message: String?)
