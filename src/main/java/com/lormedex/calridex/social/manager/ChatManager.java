/*
 * A single shared instance. checkChat builds the check URL with ecId as a named parameter and
 * hands it to LiveDataManager.request, which yields the answer as an Observable of ChatResult.
 */
package com.lormedex.calridex.social.manager;

import com.gj.basemodule.api.ApiUrls;
import com.lormedex.calridex.live.manager.LiveDataManager;
import com.lormedex.calridex.social.model.ChatResult;

import io.reactivex.Observable;

/** Asks the backend whether the user may chat in a room. */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public Observable<ChatResult> checkChat(String ecId) {
        return LiveDataManager.request(ApiUrls.buildUrl(ApiUrls.URL_CHECK_CHAT, "ecId", ecId), ChatResult.class);
    }
}
