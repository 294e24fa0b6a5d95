package com.gj.rong.conversations

/** The rows of the conversation list as they stand now (a copy), and whether older ones remain. */
class ConversationsData(val items: List<Any>, val hasMore: Boolean)
