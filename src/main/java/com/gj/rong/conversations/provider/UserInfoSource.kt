/*
 * Read side of partner user info: one uid gives a single item, several give a list.
 */
package com.gj.rong.conversations.provider

import com.gj.basemodule.db.model.IMUserInfo
import io.reactivex.Observable

/** Where chat partners' user info comes from. */
interface UserInfoSource {
    fun provide(uid: String): Observable<IMUserInfo>

    fun provide(uids: MutableList<String>): Observable<List<IMUserInfo>>
}
