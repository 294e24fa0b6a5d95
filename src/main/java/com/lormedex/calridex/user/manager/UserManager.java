/*
 * One shared instance holds the last UserInfoLite kept. getUserInfo answers from it unless refresh
 * is set or nothing is held, and otherwise requests the user info URL through LiveDataManager.
 * volatile makes a copy stored on one thread visible on others.
 */
package com.lormedex.calridex.user.manager;

import com.gj.basemodule.api.ApiUrls;
import com.lormedex.calridex.live.manager.LiveDataManager;
import com.lormedex.calridex.user.model.UserInfoLite;

import io.reactivex.Observable;

/** The signed-in user's account on the backend, with the last copy fetched. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private volatile UserInfoLite userInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The held copy, or with refresh (or none held) the server's; keep stores the server's answer
     * as the held copy.
     */
    public Observable<UserInfoLite> getUserInfo(boolean refresh, boolean keep) {
        if (!refresh && userInfo != null) {
            return Observable.just(userInfo);
        }
        Observable<UserInfoLite> request = LiveDataManager.request(ApiUrls.buildUrl(ApiUrls.URL_USER_INFO), UserInfoLite.class);
        // The copy is stored only when the request emits. Without keep the held copy is untouched;
        // for example, getUserInfo(true, false) always asks the server.
        return keep ? request.doOnNext(info -> userInfo = info) : request;
    }
}
