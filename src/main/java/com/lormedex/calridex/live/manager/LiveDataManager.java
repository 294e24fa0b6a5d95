/*
 * Wraps the live room's backend GETs. Each call puts a url built by ApiUrls.buildUrl into an
 * ApiRequest and runs it through ApiClient. ResponseConverter then reads the answer into the given
 * type, and DefaultTransformer is applied. response keeps the whole ApiResponse while request
 * keeps only its data, and every instance method just picks one url and one target type. The
 * helpers are static, so other managers such as FansMedalManager call them with no instance.
 */
package com.lormedex.calridex.live.manager;

import com.gj.basemodule.api.ApiUrls;
import com.google.gson.reflect.TypeToken;
import com.lormedex.calridex.live.model.LiveBroadcastCard;
import com.lormedex.calridex.live.model.LiveGame;
import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LivePKConfig;
import com.lormedex.calridex.live.model.LiveRoomActivities;
import com.lormedex.calridex.live.model.LiveRoomConfig;
import com.lormedex.calridex.live.model.LiveRoomExtraInfo;
import com.lormedex.calridex.live.model.LiveRoomGifts;
import com.lormedex.calridex.live.model.LiveRoomInfoBean;
import com.lormedex.calridex.live.model.http.SlideLiveRoom;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.response.ApiResponse;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The live room's calls to the backend; each answer arrives on the main thread. */
public class LiveDataManager {
    /**
     * Marked volatile so that a thread finding it non-null also sees the fully built object, which
     * double-checked locking needs.
     */
    private static volatile LiveDataManager instance;

    public static LiveDataManager getInstance() {
        // The first check skips the lock once the instance is built; the second, under the lock,
        // keeps two threads that both saw null from making two instances.
        if (instance == null) {
            synchronized (LiveDataManager.class) {
                if (instance == null) {
                    instance = new LiveDataManager();
                }
            }
        }
        return instance;
    }

    /** A GET of the url whose answer's data is read into the type. */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> request(String url, Type type) {
        // Drops msg and keeps data; the cast is unchecked, so a T that disagrees with type only
        // fails where an item is used.
        return (Observable<T>) response(url, type).map(response -> response.data);
    }

    /** A GET of the url whose whole answer (data of the type, msg) is emitted. */
    @SuppressWarnings("unchecked")
    public static <T> Observable<ApiResponse<T>> response(String url, Type type) {
        ApiRequest request = new ApiRequest();
        request.url = url;
        // ResponseConverter reads data as the runtime Type given, which lets list types keep their
        // element type; the double cast only relabels the result as ApiResponse<T>.
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(type))
                .map(response -> (ApiResponse<T>) (ApiResponse<?>) response)
                .compose(new DefaultTransformer<>());
    }

    /**
     * The whole response is kept here, so msg stays available next to the card.
     */
    public Observable<ApiResponse<LiveBroadcastCard>> getBroadcastCard() {
        return response(ApiUrls.buildUrl(ApiUrls.URL_LIVE_BROADCAST_CARD), LiveBroadcastCard.class);
    }

    public Observable<LivePKConfig> getPkConfig(String roomId) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_PK_CONFIG, "roomId", roomId), LivePKConfig.class);
    }

    public Observable<List<LiveGame>> getLiveGames(String anchorId) {
        // An anonymous TypeToken subclass keeps List<LiveGame> at run time; List.class alone would
        // lose the element type.
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_GAMES, "anchorId", anchorId),
                new TypeToken<List<LiveGame>>() {
                }.getType());
    }

    /** The room to slide to from the anchor's room; with hasActiveTime only rooms with an activity. */
    public Observable<SlideLiveRoom> getSlideRoom(String anchorId, boolean hasActiveTime) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_SLIDE_ROOM, "anchorId", anchorId,
                "hasActiveTime", hasActiveTime), SlideLiveRoom.class);
    }

    public Observable<LiveRoomInfoBean> getRoomInfo(String anchorId, String pwd) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_ROOM_INFO, "anchorId", anchorId, "pwd", pwd),
                LiveRoomInfoBean.class);
    }

    public Observable<LiveRoomActivities> getRoomActivities(String anchorId) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_ROOM_ACTIVITIES, "anchorId", anchorId),
                LiveRoomActivities.class);
    }

    public Observable<LiveRoomGifts> getRoomGifts(String anchorId) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_ROOM_GIFTS, "anchorId", anchorId), LiveRoomGifts.class);
    }

    public Observable<List<LiveGift>> getLiveGifts(String anchorId) {
        // The same TypeToken pattern, for List<LiveGift>.
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_GIFTS, "anchorId", anchorId),
                new TypeToken<List<LiveGift>>() {
                }.getType());
    }

    public Observable<LiveRoomExtraInfo> getRoomExtraInfo(String anchorId) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_ROOM_EXTRA_INFO, "anchorId", anchorId),
                LiveRoomExtraInfo.class);
    }

    /** The room's settings as seen by the anchor (isAnchor) or by a viewer. */
    public Observable<LiveRoomConfig> getRoomConfig(String anchorId, boolean isAnchor) {
        return request(ApiUrls.buildUrl(ApiUrls.URL_LIVE_ROOM_CONFIG, "anchorId", anchorId, "isAnchor", isAnchor),
                LiveRoomConfig.class);
    }
}
