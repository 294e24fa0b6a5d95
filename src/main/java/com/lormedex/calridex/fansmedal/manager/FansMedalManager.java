/*
 * One shared entry to the fans-medal endpoints. Each method builds a query url with
 * ApiUrls.buildUrl and hands it to a LiveDataManager GET helper, which reads the answer into the
 * named type.
 */
package com.lormedex.calridex.fansmedal.manager;

import com.gj.basemodule.api.ApiUrls;
import com.lormedex.calridex.fansmedal.model.FansMedalBean;
import com.lormedex.calridex.fansmedal.model.FansMedalListBean;
import com.lormedex.calridex.live.manager.LiveDataManager;

import io.reactivex.Observable;
import tv.zenlemex.core.network.response.ApiResponse;

/** The user's fans medals on the backend. */
public class FansMedalManager {
    private static final FansMedalManager INSTANCE = new FansMedalManager();

    public static FansMedalManager getInstance() {
        return INSTANCE;
    }

    /** A page of the user's medals, the anchor's first. */
    public Observable<FansMedalListBean> getFansMedalList(String anchorUid, int page, int size) {
        // Only the data part is emitted, read as FansMedalListBean; the server's msg is dropped.
        return LiveDataManager.request(ApiUrls.buildUrl(ApiUrls.URL_FANS_MEDAL_LIST, "anchorUid", anchorUid,
                "page", page, "size", size), FansMedalListBean.class);
    }

    /** Lights (light) or turns off the medal; the answer carries the medal and the server's msg. */
    public Observable<ApiResponse<FansMedalBean>> updateFansMedalStatus(String anchorUid, boolean light, String medalId) {
        // The whole ApiResponse is kept so the caller also gets msg; light true sends status 1,
        // false sends 0.
        return LiveDataManager.response(ApiUrls.buildUrl(ApiUrls.URL_FANS_MEDAL_STATUS, "anchorUid", anchorUid,
                "medalId", medalId, "status", light ? 1 : 0), FansMedalBean.class);
    }
}
