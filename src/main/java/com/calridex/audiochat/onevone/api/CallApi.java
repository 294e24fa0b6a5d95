/*
 * Wraps two HTTP calls as RxJava Observables: fetching another user's profile and fetching the
 * request-call data. Each public method builds an ApiRequest lazily inside fromCallable and
 * executes it through the shared ApiClient. The response body is converted to the target model
 * class and the converted data is cast out. The shared DefaultTransformer is then applied, and
 * failures are reported to a RequestConsumer keyed by the endpoint path. The only state is the
 * lazily created singleton.
 */
package com.calridex.audiochat.onevone.api;

import com.calridex.audiochat.onevone.models.OVORequestCallModel;
import com.calridex.audiochat.onevone.models.Person;
import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.api.RequestConsumer;

import io.reactivex.Observable;

import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.response.ApiResponse;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

public final class CallApi {

    private CallApi() {
    }

    private static CallApi instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each constructing one.
     */
    public static CallApi getInstance() {
        if (instance == null) {
            synchronized (CallApi.class) {
                if (instance == null) {
                    instance = new CallApi();
                }
            }
        }
        return instance;
    }

    public Observable<Person> getUserInfo(String destUserId) {
        // Building the request inside fromCallable defers it until subscription, so an exception
        // thrown while building reaches the stream's error path and the RequestConsumer, not the
        // caller.
        return Observable.fromCallable(() -> buildUserInfoRequest(destUserId))
                .flatMap(ApiClient.getInstance()::execute)
                .compose(new ResponseConverter(Person.class))
                .map(response -> parsePerson(response))
                .compose(new DefaultTransformer())
                .doOnError(new RequestConsumer("/mf/call/getUserInfo"));
    }

    private static ApiRequest buildUserInfoRequest(String destUserId) throws Exception {
        ApiRequest request = new ApiRequest();
        // The uid is appended to the query string as given, so a null destUserId becomes the text
        // "null" in the URL.
        String url = ApiUrls.buildUrl("/mf/call/getUserInfo") + "?uid=" + destUserId;
        request.url = url;
        return request;
    }

    private static Person parsePerson(ApiResponse result) throws Exception {
        // Relies on the earlier ResponseConverter step having produced a Person; a
        // ClassCastException thrown here inside map is delivered downstream as a stream error.
        return (Person) result.data;
    }

    public Observable<OVORequestCallModel> getRequestCall() {
        return Observable.fromCallable(() -> buildRequestCallRequest())
                .flatMap(ApiClient.getInstance()::execute)
                .compose(new ResponseConverter(OVORequestCallModel.class))
                .map(response -> parseRequestCall(response))
                .compose(new DefaultTransformer())
                .doOnError(new RequestConsumer(ApiUrls.URL_REQUEST_CALL));
    }

    private static ApiRequest buildRequestCallRequest() throws Exception {
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_REQUEST_CALL);
        return request;
    }

    private static OVORequestCallModel parseRequestCall(ApiResponse result) throws Exception {
        return (OVORequestCallModel) result.data;
    }

}
