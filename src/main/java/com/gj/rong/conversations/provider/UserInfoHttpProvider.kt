/*
 * Requests partners' user info from the server in one call for all uids, joined by commas, and
 * parses the answer as a list.
 */
package com.gj.rong.conversations.provider

import com.gj.basemodule.api.ApiUrls
import com.gj.basemodule.db.model.IMUserInfo
import com.gj.rong.model.UidsRequest
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import tv.zenlemex.core.network.ApiClient
import tv.zenlemex.core.network.request.ApiRequest
import tv.zenlemex.core.network.response.ResponseConverter

/** Chat partners' user info from the server; what it returns is fresh (not expired). */
class UserInfoHttpProvider {

    /**
     * Emits each IMUserInfo received; if the server returns none, it completes without emitting.
     */
    fun provide(uid: String): Observable<IMUserInfo> = provide(mutableListOf(uid)).flatMapIterable { it }

    @Suppress("UNCHECKED_CAST")
    fun provide(uids: MutableList<String>): Observable<MutableList<IMUserInfo>> {
        val request = ApiRequest()
        request.url = ApiUrls.buildUrl(ApiUrls.URL_USER_INFOS)
        // For example, uids 12 and 34 are sent as "12,34".
        request.body = UidsRequest().apply { toUids = uids.joinToString(",") }
        // No data in the answer gives an empty list, not an error; no DefaultTransformer is
        // composed here.
        return ApiClient.getInstance().execute(request)
            .compose(ResponseConverter(object : TypeToken<MutableList<IMUserInfo>>() {}.type))
            .map { (it.data as MutableList<IMUserInfo>?) ?: mutableListOf() }
    }
}
