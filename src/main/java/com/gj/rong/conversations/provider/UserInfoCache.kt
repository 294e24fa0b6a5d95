/*
 * Write side of the partner user-info storage: save one, several or a list, and remove by uid.
 */
package com.gj.rong.conversations.provider

import com.gj.basemodule.db.model.IMUserInfo

/** Where chat partners' user info is kept. */
interface UserInfoCache {
    fun save(vararg userInfoList: IMUserInfo)

    fun save(userInfoList: List<IMUserInfo>)

    fun save(userInfo: IMUserInfo)

    fun remove(uid: String)
}
