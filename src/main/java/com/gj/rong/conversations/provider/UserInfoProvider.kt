/*
 * Resolves IMUserInfo records by uid, reading the local UserInfoStore first and going to HTTP only
 * for entries marked expired, then writing the fetched results back to the store. The single-uid
 * provide is a plain chain. The list variant pushes fresh cached entries into a ReplayRelay at
 * once, then fetches the expired uids over HTTP in a background subscription and pushes them into
 * the same relay, so callers can receive two lists. Disposing the returned stream disposes that
 * background subscription.
 */
package com.gj.rong.conversations.provider

import com.lormedex.calridex.common.RxSchedulers
import com.gj.basemodule.db.model.IMUserInfo
import com.jakewharton.rxrelay2.ReplayRelay
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.ArrayList
import tv.zenlemex.core.log.Logger

class UserInfoProvider : UserInfoSource, UserInfoCache {
    private val dbProvider = UserInfoStore()
    private val httpProvider = UserInfoHttpProvider()

    /**
     * An expired cached entry is replaced by the HTTP result, which is saved before it is emitted;
     * a fresh entry is emitted as is.
     */
    override fun provide(uid: String): Observable<IMUserInfo> = dbProvider.provide(uid).flatMap {
        if (it.expired) {
            httpProvider.provide(uid).doOnNext { save(*arrayOf(it)) }
        } else {
            Observable.just(it)
        }
    }

    override fun provide(uids: MutableList<String>): Observable<List<IMUserInfo>> {
        // The relay is what callers get. Nothing here ever completes or errors it, so the returned
        // stream does not end on its own and has to be disposed.
        val input = ReplayRelay.create<List<IMUserInfo>>()
        // Set in onSubscribe so that doOnDispose below can cancel the background pipeline.
        var disposable: Disposable? = null
        // The local store answers first; NonEmptyListFilter lets only the uids it has no fresh entry
        // for go to HTTP.
        queryCachedUserInfos(uids, input).filter(NonEmptyListFilter)
            .flatMap { uids -> httpProvider.provide(uids) }
            .doOnNext { infos ->
                this.save(infos)
                Logger.info(TAG, "从网络加载到了 ${infos.size} 条用户信息，保存到了数据库，返回：$infos", true)
                // For uids [a, b, c] where only a is fresh, the relay first gets [a] from the
                // store, then [b, c] here after they are saved.
                input.accept(infos)
            }.compose(RxSchedulers.applySchedulers<MutableList<IMUserInfo>>())
            .subscribe(object : Observer<List<IMUserInfo>> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                // results reach callers through the relay
                override fun onNext(t: List<IMUserInfo>) {
                }

                // Errors are dropped, so if the HTTP fetch fails, callers see only the cached
                // batch.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
        return input.doOnDispose(Action {
            disposable?.dispose()
        })
    }

    /**
     * Returns the expired uids and, as a side effect, pushes the fresh entries into the relay.
     */
    private fun queryCachedUserInfos(
            uids: List<String>,
            relay: ReplayRelay<List<IMUserInfo>>
    ): Observable<ArrayList<String>> {
        return dbProvider.provide(uids)
            .map(CachedUserInfoFilter(relay))
    }

    private object NonEmptyListFilter : Predicate<List<String>> {
        /**
         * Keeps the HTTP call from running when every cached entry is fresh.
         */
        override fun test(t: List<String>): Boolean = t.isNotEmpty()
    }

    private class CachedUserInfoFilter(private val relay: ReplayRelay<List<IMUserInfo>>) : Function<List<IMUserInfo>, ArrayList<String>> {
        override fun apply(imUserInfoList: List<IMUserInfo>): ArrayList<String> {
            return filterCachedUserInfos(imUserInfoList)
        }

        private fun filterCachedUserInfos(imUserInfoList: List<IMUserInfo>): ArrayList<String> {
            val freshUserInfos = ArrayList<IMUserInfo>()
            val expiredUids = ArrayList<String>()
            imUserInfoList.forEach {
                if (it.expired) {
                    // 需要 HTTP 获取数据
                    expiredUids.add(it.uid)
                } else {
                    // 直接返回
                    freshUserInfos.add(it)
                }
            }

            // The relay gets a batch only when at least one entry is fresh, so an all-expired
            // query produces just the network batch.
            if (freshUserInfos.isNotEmpty()) {
                Logger.error(TAG, "从数据库中加载到了 ${freshUserInfos.size} 条用户信息，优先返回, ${freshUserInfos}")
                relay.accept(freshUserInfos)
            }

            if (expiredUids.isNotEmpty()) {
                Logger.error(TAG, "还有 ${expiredUids.size} 个用户的信息需要从网络加载")
            }

            return expiredUids
        }
    }

    override fun save(vararg userInfoList: IMUserInfo) {
        Logger.debug(TAG, "将从网络下载的用户信息保存到数据库")
        dbProvider.save(*userInfoList)
    }

    override fun save(userInfoList: List<IMUserInfo>) {
        Logger.debug(TAG, "将从网络下载的用户信息保存到数据库")
        dbProvider.save(userInfoList)
    }

    override fun save(userInfo: IMUserInfo) {
        dbProvider.save(userInfo)
    }

    override fun remove(uid: String) {
        dbProvider.remove(uid)
    }

    /**
     * Synchronous store read with no expiry check and no network fallback.
     */
    fun getUserInfo(uid: String): IMUserInfo = dbProvider.load(uid)

    /**
     * Skips the cache and the expiry check: it always fetches over HTTP and saves the result.
     */
    fun forceUpdateUserInfo(uid: String): Observable<IMUserInfo> =
            httpProvider.provide(uid).doOnNext {
                save(*arrayOf(it))
            }

    companion object {
        const val TAG = "UserInfoProvider"
    }
}
