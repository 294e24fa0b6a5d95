/*
 * Caches the signed-in user as an IM UserInfo, built lazily from UserInfoConfig, and holds a send
 * interceptor that other code sets and reads. clear drops the cache so that the next
 * getCurrentUser builds it again.
 */
package com.gj.rong;

import android.net.Uri;
import android.text.TextUtils;

import com.gj.basemodule.model.UserInfoConfig;

import io.rong.imlib.model.UserInfo;

/**
 * The chat session of the signed-in user: the user as the IM names the sender of a message, and
 * an interceptor that, while set, decides sends locally instead of the server.
 */
public class ChatSessionManager {
    private static final ChatSessionManager INSTANCE = new ChatSessionManager();
    private UserInfo currentUser;
    private Interceptor interceptor;

    public interface Interceptor {
        boolean isIntercepted();

        String getPromptMessage();
    }

    public static ChatSessionManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getCurrentUser() {
        UserInfoConfig config = UserInfoConfig.getInstance();
        // Builds only when nothing is cached and an id exists; with no id it returns null and
        // tries again next call. An empty head picture gives a null portrait URI instead of
        // parsing an empty string.
        if (currentUser == null && config.id != null) {
            currentUser = new UserInfo(config.id, config.nickname,
                    TextUtils.isEmpty(config.headPic) ? null : Uri.parse(config.headPic));
        }
        return currentUser;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Forgets the cached user: the next call reads the signed-in user again. */
    public void clear() {
        currentUser = null;
    }
}
