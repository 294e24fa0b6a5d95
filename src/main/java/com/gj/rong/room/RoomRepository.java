/*
 * Reads the chat-room data the room screens need from the backend and posts gift sends. Each
 * public method only fills an optional request body and names the expected result type. The
 * private call then builds the ApiRequest, converts the payload to that type and composes
 * DefaultTransformer.
 */
package com.gj.rong.room;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.ChatSquareModel;
import com.gj.rong.model.GiftSendRequest;
import com.gj.rong.model.RoomGiftResponse;
import com.gj.rong.room.model.RoomMember;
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

/** The chat rooms' data from the backend: the square, a room's members and gifts, the balance, gift sending. */
public class RoomRepository {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final RoomRepository INSTANCE = new RoomRepository();

    public static RoomRepository getInstance() {
        return INSTANCE;
    }

    public Observable<List<ChatSquareModel>> getChatSquareList() {
        // The anonymous TypeToken keeps List<ChatSquareModel> as the runtime type for conversion.
        return call(ApiUrls.URL_CHAT_SQUARE_LIST, null, new TypeToken<List<ChatSquareModel>>() {
        }.getType());
    }

    public Observable<List<RoomMember>> getRoomMembers(String roomId) {
        RoomIdRequest body = new RoomIdRequest();
        body.roomId = roomId;
        return call(ApiUrls.URL_ROOM_MEMBERS, body, new TypeToken<List<RoomMember>>() {
        }.getType());
    }

    public Observable<LiveRoomGifts> getRoomGifts() {
        // A null body: the request carries only the URL.
        return call(ApiUrls.URL_ROOM_GIFTS, null, LiveRoomGifts.class);
    }

    /** The signed-in user's coins. */
    public Observable<String> getBalance() {
        // The balance is converted as a plain String, not as a number.
        return call(ApiUrls.URL_ROOM_BALANCE, null, String.class);
    }

    /** toUid empty: to the whole room. */
    public Observable<RoomGiftResponse> sendGift(String roomId, String toUid, String giftId, String giftNum) {
        GiftSendRequest body = new GiftSendRequest();
        body.roomId = roomId;
        body.toUid = toUid;
        body.giftId = giftId;
        body.giftNum = giftNum;
        return call(ApiUrls.URL_ROOM_SEND_GIFT, body, RoomGiftResponse.class);
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<T> call(String path, BaseRequest body, Type type) {
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(path);
        request.body = body;
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(type))
                .map(response -> (T) response.data)
                .compose(new DefaultTransformer<>());
    }

    static class RoomIdRequest extends BaseRequest {
        String roomId;
    }
}
