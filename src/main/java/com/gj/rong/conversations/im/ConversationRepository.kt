/*
 * Fetches the room a chat partner is in. It sends the partner's uid, parses the reply into
 * SimpleRoomData, and records each subscription, so one dispose() call cancels every request still
 * running.
 */
package com.gj.rong.conversations.im

import com.gj.basemodule.api.ApiUrls
import com.gj.rong.model.ToUidRequest
import com.gj.rong.room.model.SimpleRoomData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import tv.zenlemex.core.network.ApiClient
import tv.zenlemex.core.network.request.ApiRequest
import tv.zenlemex.core.network.response.ResponseConverter
import tv.zenlemex.core.rx.DefaultTransformer

/** The conversation list's calls to the server; dispose() cancels those still running. */
internal class ConversationRepository {
    /**
     * After dispose(), any subscription added here is disposed at once, so the repository cannot
     * be used again.
     */
    private val disposables = CompositeDisposable()

    /** The room the partner is in, delivered on the main thread. */
    fun getSimpleRoomData(targetId: String): Observable<SimpleRoomData> {
        val request = ApiRequest()
        request.url = ApiUrls.buildUrl(ApiUrls.URL_SIMPLE_ROOM_DATA)
        request.body = ToUidRequest().apply { toUid = targetId }
        // A response without data fails the cast to SimpleRoomData, and the subscriber gets that
        // failure as an error.
        return ApiClient.getInstance().execute(request)
            .compose(ResponseConverter(SimpleRoomData::class.java))
            .map { it.data as SimpleRoomData }
            .compose(DefaultTransformer())
            .doOnSubscribe { disposables.add(it) }
    }

    fun dispose() {
        disposables.dispose()
    }
}
