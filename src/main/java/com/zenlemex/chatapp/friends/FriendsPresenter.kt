/*
 * Every request goes through request, which builds the URL, converts the answer's data to the
 * given type and applies DefaultTransformer. It then goes through the subscribe extension, which
 * stops delivery at the view's ON_DESTROY. loadData and requestRecommendUsers cast the view to
 * FriendsView, and loadFriends casts it to IView, so each must come from a presenter built with
 * the matching constructor. Server errors pass through showDialogFor first; banners is the only
 * state kept between calls.
 */
package com.zenlemex.chatapp.friends

import androidx.lifecycle.Lifecycle
import com.gj.basemodule.api.ApiUrls
import com.gj.basemodule.model.UserInfoConfig
import com.gj.rong.model.UidsRequest
import com.gj.rong.observer.BaseObserver
import com.google.gson.reflect.TypeToken
import com.lormedex.calridex.home.model.BannerBean
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.zenlemex.chatapp.filter.FilterSettings
import com.zenlemex.chatapp.friends.model.FriendsHomeBean
import com.zenlemex.chatapp.friends.model.FriendsUserBean
import com.zenlemex.chatapp.friends.model.PickupResult
import com.zenlemex.chatapp.friends.model.RecommendUserBean
import io.reactivex.Observable
import org.json.JSONObject
import tv.zenlemex.core.network.ApiClient
import tv.zenlemex.core.network.exception.ApiException
import tv.zenlemex.core.network.exception.NetworkException
import tv.zenlemex.core.network.request.ApiRequest
import tv.zenlemex.core.network.request.BaseRequest
import tv.zenlemex.core.network.response.ResponseConverter
import tv.zenlemex.core.rx.DefaultTransformer
import java.lang.reflect.Type

/**
 * Serves both views of the friends screen: the tab (banners, gifts of the ticker, recommended
 * users) and each list (pages of users, saying hello). A server error with a code the app knows
 * becomes the dialog for it; any other shows its message.
 */
class FriendsPresenter private constructor(private val view: FriendsContract.BaseView) :
    FriendsContract.FriendsPresenterContract, FriendsContract.IPresenter {

    /**
     * Null until the first loadData answer arrives; each answer replaces it.
     */
    private var banners: List<BannerBean>? = null

    constructor(view: FriendsContract.FriendsView) : this(view as FriendsContract.BaseView) {
        view.setPresenter(this)
    }

    constructor(view: FriendsContract.IView) : this(view as FriendsContract.BaseView) {
        view.setPresenter(this)
    }

    override fun loadData() {
        request<FriendsHomeBean>(ApiUrls.URL_FRIENDS_HOME, null, FriendsHomeBean::class.java)
            .subscribe(object : Observer<FriendsHomeBean>() {
                override fun onNext(t: FriendsHomeBean) {
                    val tab = view as FriendsContract.FriendsView
                    // Stored before refreshBanners so the view can read it back through
                    // getBanners.
                    banners = t.banners
                    tab.refreshBanners()
                    // A null gifts list queues nothing; otherwise the gifts are queued in the
                    // answer's order.
                    t.gifts?.forEach { tab.enqueueGift(it) }
                }
            })
    }

    override fun refreshData() {
        // Reloads the same header with nothing cleared first, so the old banners stay until the
        // new answer replaces them.
        loadData()
    }

    override fun requestRecommendUsers() {
        request<MutableList<RecommendUserBean>>(ApiUrls.URL_FRIENDS_RECOMMEND, null,
            object : TypeToken<MutableList<RecommendUserBean>>() {}.type)
            .subscribe(object : Observer<MutableList<RecommendUserBean>>() {
                override fun onNext(t: MutableList<RecommendUserBean>) {
                    (view as FriendsContract.FriendsView).onRecommendUsers(t)
                }
            })
    }

    override fun getBanners(): List<BannerBean>? = banners

    override fun loadFriends(page: Int, tabId: Int) {
        val list = view as FriendsContract.IView
        val settings = FilterSettings.getInstance()
        // Copies the filter as it is now; changes made later apply only from the next load.
        val body = ListRequest(page, tabId, settings.filterEnabled, settings.filterType,
            settings.filterMode, settings.filterMin, settings.filterMax)
        request<MutableList<FriendsUserBean>>(ApiUrls.URL_FRIENDS_LIST, body,
            object : TypeToken<MutableList<FriendsUserBean>>() {}.type)
            .subscribe(object : Observer<MutableList<FriendsUserBean>>() {
                override fun onNext(t: MutableList<FriendsUserBean>) {
                    list.showFriends(page, true, t, null)
                }

                // Overrides the shared handler. A known code shows its dialog and the list gets no
                // result; any other error reaches the list as a failed page with its message,
                // instead of through showRequestError.
                override fun onApiError(e: ApiException): Boolean {
                    if (!showDialogFor(e)) {
                        list.showFriends(page, false, ArrayList(), e.message)
                    }
                    return false
                }

                // Network failures also end the page as failed with an empty list, so the list
                // hears of every failure.
                override fun onNetworkError(e: NetworkException): Boolean {
                    list.showFriends(page, false, ArrayList(), e.message)
                    return false
                }
            })
    }

    /** Greets the users; without an avatar the user is asked to upload one first. */
    override fun sayHello(uids: Array<String>) {
        // No request is sent in this case.
        if (!UserInfoConfig.getInstance().hasPic) {
            view.showAvatarAuditDialog()
            return
        }
        val body = UidsRequest()
        // Ids are joined with commas: ["12", "34"] becomes "12,34".
        body.toUids = uids.joinToString(",")
        request<PickupResult>(ApiUrls.URL_FRIENDS_SAY_HELLO, body, PickupResult::class.java)
            .subscribe(object : Observer<PickupResult>() {
                override fun onNext(t: PickupResult) {
                    view.onPickupSuccess(uids, t.messages, t.delay)
                }
            })
    }

    private fun <T> request(path: String, body: BaseRequest?, type: Type): Observable<T> {
        val request = ApiRequest()
        request.url = ApiUrls.buildUrl(path)
        request.body = body
        // The cast to T is unchecked: a wrong type argument fails only where the value is used,
        // not here.
        @Suppress("UNCHECKED_CAST")
        return ApiClient.getInstance().execute(request)
            .compose(ResponseConverter(type))
            .map { it.data as T }
            .compose(DefaultTransformer())
    }

    /** Answers stop reaching the view once it is destroyed. */
    private fun <T> Observable<T>.subscribe(observer: Observer<T>) {
        // view.getLifecycleOwner() is read when the request starts, and delivery ends at that
        // owner's ON_DESTROY.
        `as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(),
            Lifecycle.Event.ON_DESTROY))).subscribe(observer)
    }

    /** Shows the dialog of a code the app knows; false for any other code. */
    private fun showDialogFor(e: ApiException): Boolean {
        val data = e.data as? JSONObject
        when (e.code) {
            CODE_EDIT_PROFILE -> view.showEditProfileDialog(e.message ?: "")
            // Worked cases: {type: 0, rechargeUrl: u} shows the recharge page u, and {type: 1,
            // img: i} shows the first-recharge image i. Data with no type also reads as 0 through
            // optInt, while no data at all gives the first-recharge dialog with an empty image.
            CODE_NO_BALANCE -> if (data?.optInt("type") == 0) {
                view.showNoBalanceDialog(data.optString("rechargeUrl"))
            } else {
                view.showFirstRechargeDialog(data?.optString("img") ?: "")
            }
            CODE_RED_PACKET -> view.showTaskReward(data?.optString("redPackedId") ?: "")
            else -> return false
        }
        // Reached only by the three known codes; the else branch has already returned false.
        return true
    }

    /** The observer of every request: a known code becomes its dialog, any other its message. */
    private open inner class Observer<T> : BaseObserver<T>() {
        /**
         * Every request uses this handler unless it overrides it, as loadFriends does.
         */
        override fun onApiError(e: ApiException): Boolean {
            if (!showDialogFor(e)) {
                view.showRequestError(e.code, e.message)
            }
            return false
        }
    }

    /**
     * Page, tab and the five filter values, sent as the list request's body.
     */
    private class ListRequest(
        val page: Int, val tabId: Int, val filterEnabled: Boolean, val filterType: Int,
        val filterMode: Int, val filterMin: Int, val filterMax: Int
    ) : BaseRequest()

    companion object {
        /** The profile (avatar) must be completed first; the message says what. */
        const val CODE_EDIT_PROFILE = 50202
        /** Not enough coins: data {type: 0, rechargeUrl} to recharge, else {img} of the first recharge. */
        const val CODE_NO_BALANCE = 50203
        /** A red packet came with the answer: data {redPackedId}. */
        const val CODE_RED_PACKET = 50204
    }
}
