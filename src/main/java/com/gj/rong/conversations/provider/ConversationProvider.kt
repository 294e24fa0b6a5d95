package com.gj.rong.conversations.provider

import io.reactivex.Observable
import io.rong.imlib.model.Conversation

/** One kind of conversation from the IM store, newest first (topped ones first). */
interface ConversationProvider {
    /** The newest page. */
    fun load(): Observable<MutableList<Conversation>>

    /** The page of conversations older than latestTime. */
    fun load(latestTime: Long): Observable<MutableList<Conversation>>
}
