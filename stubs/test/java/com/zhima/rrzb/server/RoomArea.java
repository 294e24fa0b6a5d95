package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LiveRoomGifts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend's chat rooms: the chat square, each room's members, the room gifts, and gift sending
 * paid from the sender's coins (UsersArea). Seed: room.json.
 */
public class RoomArea implements ServerArea {
    /** One room as the backend keeps it. */
    public static class Room {
        public String roomId;
        public String name;
        public String cover;
        public String ownerId;
        /** uid -> signature of each member. */
        public Map<String, String> members;
    }

    private static class Seed {
        List<Room> rooms;
        LiveRoomGifts gifts;
    }

    private static class GiftBody {
        String giftId;
        String giftNum;
        String toUid;
        String roomId;
    }

    public List<Room> rooms;
    public LiveRoomGifts gifts;
    /** Gifts the server accepted: {from, to, roomId, giftId, giftNum}. */
    public final List<Map<String, Object>> sentGifts = new ArrayList<>();
    private AppServer server;

    @Override
    public void install(AppServer server) throws Exception {
        this.server = server;
        Seed seed = server.seed("room", Seed.class);
        rooms = seed.rooms;
        gifts = seed.gifts;
        server.route(ApiUrls.URL_CHAT_SQUARE_LIST, request -> AppServer.ok(square()));
        server.route(ApiUrls.URL_ROOM_MEMBERS, request ->
                AppServer.ok(members(room(AppServer.body(request, GiftBody.class).roomId))));
        server.route(ApiUrls.URL_ROOM_GIFTS, request -> AppServer.ok(gifts));
        server.route(ApiUrls.URL_ROOM_BALANCE, request ->
                AppServer.ok(String.valueOf(users().user(AppServer.caller(request)).coins)));
        server.route(ApiUrls.URL_ROOM_SEND_GIFT, this::sendGift);
    }

    public Room room(String roomId) {
        for (Room room : rooms) {
            if (room.roomId.equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    private UsersArea users() {
        return server.area(UsersArea.class);
    }

    private List<Map<String, Object>> square() {
        List<Map<String, Object>> square = new ArrayList<>();
        for (Room room : rooms) {
            square.add(map("roomId", room.roomId, "name", room.name, "cover", room.cover,
                    "memberCount", room.members.size()));
        }
        return square;
    }

    private List<Map<String, Object>> members(Room room) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (Map.Entry<String, String> entry : room.members.entrySet()) {
            UsersArea.User user = users().user(entry.getKey());
            members.add(map("uid", user.uid, "nickname", user.nickname, "gender", user.sex, "age", user.age,
                    "avatar", user.headPic, "patriarch", user.uid.equals(room.ownerId) ? 1 : 0,
                    "signature", entry.getValue()));
        }
        return members;
    }

    private synchronized MockResponse sendGift(RecordedRequest request) {
        UsersArea.User from = users().user(AppServer.caller(request));
        GiftBody body = AppServer.body(request, GiftBody.class);
        LiveGift gift = null;
        for (LiveGift each : gifts.gifts) {
            if (each.id.equals(body.giftId)) {
                gift = each;
            }
        }
        int num = Integer.parseInt(body.giftNum);
        if (gift == null || room(body.roomId) == null) {
            return AppServer.error(10001, "礼物不存在", null);
        }
        if (from.coins < gift.price * num) {
            return AppServer.error(50203, "余额不足", null);
        }
        from.coins -= gift.price * num;
        sentGifts.add(map("from", from.uid, "to", body.toUid, "roomId", body.roomId, "giftId", gift.id,
                "giftNum", num));
        int combo = 0;
        for (Map<String, Object> each : sentGifts) {
            if (each.get("from").equals(from.uid) && each.get("giftId").equals(gift.id)) {
                combo++;
            }
        }
        Map<String, Object> sent = map("id", Integer.parseInt(gift.id), "name", gift.name,
                "imgPreview", gift.imgPreview, "giftNum", num, "price", gift.price, "comboNum", combo);
        return AppServer.ok(map("gift", sent, "totalMfCoin", String.valueOf(from.coins)));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
