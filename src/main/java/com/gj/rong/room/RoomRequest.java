/*
 * Posts one message to a chat room on the backend and returns the id the server gave it.
 * sendMessage copies all eight arguments into a SendRequest body, then runs it through the shared
 * ApiClient, ResponseConverter and DefaultTransformer like the other request classes.
 */
package com.gj.rong.room;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.room.model.RoomSendResult;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.request.BaseRequest;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The chat room's calls to the backend. */
public class RoomRequest {
    /**
     * Created when the class loads, so no lazy check is needed.
     */
    private static final RoomRequest INSTANCE = new RoomRequest();

    public static RoomRequest getInstance() {
        return INSTANCE;
    }

    /** A message to the room (from one member, to one member or all when toId is empty). */
    public Observable<RoomSendResult> sendMessage(String roomId, String fromId, String toId, int type, String text,
                                                  String imgId, String audio, String videoId) {
        // Arguments are copied unchanged, nulls included; type is an int here, unlike the string
        // type of the private chat's send.
        SendRequest body = new SendRequest();
        body.roomId = roomId;
        body.fromId = fromId;
        body.toId = toId;
        body.type = type;
        body.text = text;
        body.imgId = imgId;
        body.audio = audio;
        body.videoId = videoId;
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_ROOM_SEND_MESSAGE);
        request.body = body;
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(RoomSendResult.class))
                .map(response -> (RoomSendResult) response.data)
                .compose(new DefaultTransformer<>());
    }

    /**
     * Body of sendMessage, filled only there.
     */
    static class SendRequest extends BaseRequest {
        String roomId;
        String fromId;
        String toId;
        int type;
        String text;
        String imgId;
        String audio;
        String videoId;
    }
}
