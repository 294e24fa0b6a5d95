/*
 * Serves a screen the video-date grid's users and the dating switch, each exposed as read-only
 * LiveData. loadData fetches one page and publishes the whole accumulated list. setDating posts
 * the switch and, once the server accepts it, stores the status in UserInfoConfig and publishes
 * it. Every call goes through request, whose observers add their subscriptions to requests so that
 * onCleared can drop them. A failed page load signals refreshDone.
 */
package com.zenlemex.chatapp.match

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gj.basemodule.api.ApiUrls
import com.gj.basemodule.model.UserInfoConfig
import com.gj.rong.model.TypeRequest
import com.gj.rong.observer.BaseObserver
import com.google.gson.reflect.TypeToken
import com.zenlemex.chatapp.friends.model.VideoDateBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import tv.zenlemex.core.network.ApiClient
import tv.zenlemex.core.network.exception.ApiException
import tv.zenlemex.core.network.exception.NetworkException
import tv.zenlemex.core.network.request.ApiRequest
import tv.zenlemex.core.network.request.BaseRequest
import tv.zenlemex.core.network.response.ResponseConverter
import tv.zenlemex.core.rx.DefaultTransformer
import java.lang.reflect.Type

/**
 * The video-date grid's users, page by page, and the signed-in user's dating switch. A switch the
 * server refuses reports the error's code.
 */
class VideoDateViewModel : ViewModel() {
    private val dataList = MutableLiveData<List<VideoDateBean>>()
    private val datingState = MutableLiveData<Boolean>()
    private val errorCode = MutableLiveData<Int>()
    private val refreshDone = MutableLiveData<Boolean>()
    /**
     * All pages loaded so far, in order; after each page, dataList gets a copy of it.
     */
    private val users = ArrayList<VideoDateBean>()
    /**
     * Last page loaded; a refresh asks for page 0 and a load-more asks for page + 1.
     */
    private var page = 0
    private val requests = CompositeDisposable()

    fun dataList(): LiveData<List<VideoDateBean>> = dataList

    fun datingState(): LiveData<Boolean> = datingState

    fun errorCode(): LiveData<Int> = errorCode

    fun refreshDone(): LiveData<Boolean> = refreshDone

    /** refresh loads the first page anew, else the next page is added. */
    fun loadData(refresh: Boolean) {
        // E.g. after pages 0 and 1 have loaded, a load-more asks for page 2. page moves only once
        // that page arrives, so a failed request is retried with the same number.
        val next = if (refresh) 0 else page + 1
        request<List<VideoDateBean>>(ApiUrls.URL_VIDEO_DATE_LIST, PageRequest(next),
            object : TypeToken<List<VideoDateBean>>() {}.type, object : Observer<List<VideoDateBean>>() {
                override fun onNext(t: List<VideoDateBean>) {
                    if (refresh) {
                        // Cleared only once the new first page has arrived, so a failed refresh
                        // keeps the old list.
                        users.clear()
                    }
                    users.addAll(t)
                    page = next
                    // A fresh copy is posted so observers never hold the list this model keeps
                    // adding to.
                    dataList.value = ArrayList(users)
                }

                override fun onApiError(e: ApiException): Boolean {
                    refreshDone.value = true
                    return true
                }

                override fun onNetworkError(e: NetworkException): Boolean {
                    refreshDone.value = true
                    return true
                }
            })
    }

    fun setDating(dating: Boolean) {
        val body = TypeRequest()
        // The server takes the switch as 1 for on and 0 for off; the same number is stored in
        // UserInfoConfig.
        body.type = if (dating) 1 else 0
        request<Any>(ApiUrls.URL_VIDEO_DATE_SET_DATING, body, Any::class.java, object : Observer<Any>() {
            override fun onNext(t: Any) {
                // The local status changes only after the server accepts, so a refused switch
                // leaves it and datingState as they were.
                UserInfoConfig.getInstance().datingStatus = body.type
                datingState.value = dating
            }

            override fun onApiError(e: ApiException): Boolean {
                // Hands the code to the screen; the switch state shown stays unchanged.
                errorCode.value = e.code
                return false
            }
        })
    }

    /**
     * Shared path of every call: builds the URL from path, sends body as JSON, converts the
     * response's data to type and casts it to T.
     */
    private fun <T> request(path: String, body: BaseRequest, type: Type, observer: Observer<T>) {
        val request = ApiRequest()
        request.url = ApiUrls.buildUrl(path)
        request.body = body
        // RxJava 2 rejects null items, so a response without data becomes Unit before the
        // unchecked cast to T.
        @Suppress("UNCHECKED_CAST")
        ApiClient.getInstance().execute(request)
            .compose(ResponseConverter(type))
            .map { (it.data ?: Unit) as T }
            .compose(DefaultTransformer())
            .subscribe(observer)
    }

    override fun onCleared() {
        // clear disposes every pending request, so no callback updates LiveData after the
        // ViewModel is gone.
        requests.clear()
    }

    /** Keeps each request so that it ends with the ViewModel. */
    private open inner class Observer<T> : BaseObserver<T>() {
        override fun onSubscribe(d: Disposable) {
            // As an inner class it reaches this ViewModel's requests.
            requests.add(d)
        }
    }

    /**
     * Body of a page load, sent as JSON carrying the page number.
     */
    private class PageRequest(val page: Int) : BaseRequest()
}
