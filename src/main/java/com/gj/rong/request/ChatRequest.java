package com.gj.rong.request;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.LinkModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The private chat's calls to the backend. */
public class ChatRequest {
    private static volatile ChatRequest instance;

    public static ChatRequest getInstance() {
        if (instance == null) {
            synchronized (ChatRequest.class) {
                if (instance == null) {
                    instance = new ChatRequest();
                }
            }
        }
        return instance;
    }

    /** The activity links shown in the chat screen. */
    @SuppressWarnings("unchecked")
    public Observable<List<LinkModel>> getLinkList() {
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_CHAT_LINK_LIST);
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(new TypeToken<List<LinkModel>>() {
                }.getType()))
                .map(response -> (List<LinkModel>) response.data)
                .compose(new DefaultTransformer<>());
    }
}
