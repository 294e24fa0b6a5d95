/*
 * Backend calls for the private chat screen: the list of activity links and the server-side check
 * of an outgoing message. Both build an ApiRequest against a URL from ApiUrls and run it through
 * the shared ApiClient. The payload is converted with ResponseConverter, cast to the expected
 * model, and DefaultTransformer is composed, as ChatRepository does.
 */
package com.gj.rong.request;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.CustomExtra;
import com.gj.rong.model.LinkModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.request.BaseRequest;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The private chat's calls to the backend. */
public class ChatRequest {
    private static volatile ChatRequest instance;

    public static ChatRequest getInstance() {
        if (instance == null) {
            synchronized (ChatRequest.class) {
                // Second null check under the lock, so callers that race on the first call still
                // end up sharing one instance.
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

    /**
     * A private message to check on the server before it counts as sent: type TxtMsg (content),
     * ImgMsg (picPath) or EmoMsg (content is the image url, gifUrl its extra).
     */
    public Observable<CustomExtra> sendMessage(String type, String toId, String content, String picPath,
                                               int systemId, String gifUrl) {
        // All six arguments are copied into the body as given, nulls included, with no check here
        // that they fit the chosen type.
        SendRequest body = new SendRequest();
        body.type = type;
        body.toUid = toId;
        body.content = content;
        body.picPath = picPath;
        body.systemId = systemId;
        body.gifUrl = gifUrl;
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_CHAT_SEND_MESSAGE);
        request.body = body;
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(CustomExtra.class))
                .map(response -> (CustomExtra) response.data)
                .compose(new DefaultTransformer<>());
    }

    /**
     * Request body for sendMessage; its fields are package-private and are filled only there.
     */
    static class SendRequest extends BaseRequest {
        String type;
        String toUid;
        String content;
        String picPath;
        int systemId;
        String gifUrl;
    }
}
