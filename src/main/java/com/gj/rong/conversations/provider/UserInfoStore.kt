/*
 * Reads and writes partners' user info through the Room DAO of AppDatabase, one uid at a time. The
 * Observable methods only wrap load in fromCallable, so the query runs on subscription.
 */
package com.gj.rong.conversations.provider

import com.gj.basemodule.db.AppDatabase
import com.gj.basemodule.db.model.IMUserInfo
import io.reactivex.Observable

/**
 * Chat partners' user info in the local database (Room, IMUserInfo). Reads and writes run on the
 * caller's thread: never the main one.
 */
class UserInfoStore : UserInfoCache {
    /**
     * Fetched from AppDatabase on every use.
     */
    private val dao get() = AppDatabase.getInstance().imUserInfoDao()

    fun provide(uid: String): Observable<IMUserInfo> = Observable.fromCallable { load(uid) }

    /**
     * Returns one result per uid, in the same order; uids not stored come back as expired
     * placeholders.
     */
    fun provide(uids: List<String>): Observable<List<IMUserInfo>> = Observable.fromCallable { uids.map { load(it) } }

    /** The stored entry, or an expired placeholder for a uid not stored yet. */
    fun load(uid: String): IMUserInfo = dao.query(uid) ?: IMUserInfo().apply {
        this.uid = uid
        // So a uid that is missing reads like a stale entry.
        expired = true
    }

    /** A stored entry keeps the fields the new one lacks. */
    override fun save(vararg userInfoList: IMUserInfo) {
        userInfoList.forEach { save(it) }
    }

    override fun save(userInfoList: List<IMUserInfo>) {
        userInfoList.forEach { save(it) }
    }

    override fun save(userInfo: IMUserInfo) {
        // With no stored entry, the new one is inserted as it is.
        dao.insert(dao.query(userInfo.uid)?.merge(userInfo) ?: userInfo)
    }

    override fun remove(uid: String) {
        dao.delete(uid)
    }
}
