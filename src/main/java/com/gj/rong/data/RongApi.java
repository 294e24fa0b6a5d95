/*
 * Sends the conversation screen's requests through one helper. Each public method fills a request
 * body, and call() builds the URL, runs the request through ApiClient, parses the data field with
 * the given type and applies DefaultTransformer. The singleton holds no state, so calls are
 * independent of each other.
 */
package com.gj.rong.data;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.AccountInfo;
import com.gj.rong.model.GifModel;
import com.gj.rong.model.GiftResponse;
import com.gj.rong.model.GiftSendRequest;
import com.gj.rong.model.MomentRequest;
import com.gj.rong.model.MsgExtraInfo;
import com.gj.rong.model.TypeRequest;
import com.google.gson.reflect.TypeToken;
import com.lormedex.calridex.live.model.LiveRoomGifts;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.request.BaseRequest;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The conversation screen's calls to the backend; answers arrive on the main thread. */
public class RongApi {
    private static final RongApi INSTANCE = new RongApi();

    public static RongApi getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T> Observable<T> call(String path, BaseRequest body, Type type) {
        // T comes from the caller and is never checked against type. Because the cast is
        // unchecked, the two must agree, or the caller fails when it uses the item.
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(path);
        request.body = body;
        // A response without data maps to null, which RxJava 2 turns into an error for the
        // subscriber.
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(type))
                .map(response -> (T) response.data)
                .compose(new DefaultTransformer<>());
    }

    public Observable<GiftResponse> sendGift(String toUid, String giftId, String count) {
        GiftSendRequest request = new GiftSendRequest();
        request.toUid = toUid;
        request.giftId = giftId;
        // The count is passed on as the String it came in, unparsed.
        request.giftNum = count;
        return call(ApiUrls.URL_GIFT_SEND, request, GiftResponse.class);
    }

    /** The partner's info; momentId is the last moment of theirs already shown. */
    public Observable<MsgExtraInfo> loadPartnerInfo(String toUid, int momentId) {
        MomentRequest request = new MomentRequest();
        request.toUid = toUid;
        request.momentId = momentId;
        return call(ApiUrls.URL_PARTNER_INFO, request, MsgExtraInfo.class);
    }

    public Observable<LiveRoomGifts> loadRoomGifts() {
        // This call sends null as its request body.
        return call(ApiUrls.URL_GIFT_LIST, null, LiveRoomGifts.class);
    }

    public Observable<AccountInfo> loadAccountInfo(int type) {
        TypeRequest request = new TypeRequest();
        request.type = type;
        return call(ApiUrls.URL_ACCOUNT_INFO, request, AccountInfo.class);
    }

    /** GIFs for the text typed (all of them for null). */
    public Observable<List<GifModel>> searchGifs(String text) {
        GifSearchRequest request = new GifSearchRequest();
        request.content = text;
        // A TypeToken keeps the element type, which a plain class literal of List would lose to
        // erasure.
        return call(ApiUrls.URL_GIF_SEARCH, request, new TypeToken<List<GifModel>>() {
        }.getType());
    }

    /**
     * Package-private body for the GIF search; content holds the typed text, or null.
     */
    static class GifSearchRequest extends BaseRequest {
        String content;
    }
}
