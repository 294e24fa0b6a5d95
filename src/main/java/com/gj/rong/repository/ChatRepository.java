/*
 * Asks the server whether the signed-in user may open a private chat with a given user.
 * checkChatPermission wraps the uid in a ToUidRequest and posts it through the shared ApiClient.
 * ResponseConverter turns the payload into a ChatPermissionResult, and DefaultTransformer is
 * composed on top.
 */
package com.gj.rong.repository;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.bean.ChatPermissionResult;
import com.gj.rong.model.ToUidRequest;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The private chat's questions to the server. */
public class ChatRepository {
    /**
     * volatile makes sure the unlocked first check in getInstance can only see a fully built
     * instance.
     */
    private static volatile ChatRepository instance;

    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                // Checked again under the lock, because two threads can both pass the first check;
                // only the first one to take the lock creates the instance.
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /** Whether the user may chat with uid; delivered on the main thread. */
    public Observable<ChatPermissionResult> checkChatPermission(String uid) {
        ToUidRequest body = new ToUidRequest();
        body.toUid = uid;
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_CHECK_CHAT_PERMISSION);
        request.body = body;
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(ChatPermissionResult.class))
                .map(response -> (ChatPermissionResult) response.data)
                .compose(new DefaultTransformer<>());
    }
}
