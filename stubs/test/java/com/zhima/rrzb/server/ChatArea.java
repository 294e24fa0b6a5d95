package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend of the private chat (seed chat.json; the users and their coins are UsersArea's): the
 * check of each sent message (restricted sender 10013, image without avatar 50202, coins short
 * 50203 with the recharge or, before a first recharge, the first-recharge offer, a notice for
 * watched words), gifts, the partner info with call prices and moments, the account, the GIF
 * search. Each message and gift costs the sender and raises the pair's intimacy.
 */
public class ChatArea implements ServerArea {
    public static class Gift {
        public String id, name, imgPreview, description;
        public int price;
    }

    private static class Seed {
        int messagePrice;
        String rechargeUrl, taskImg;
        List<String> noticeWords;
        List<Gift> gifts;
        List<Map<String, Object>> giftNums;
        List<Map<String, String>> gifs;
    }

    private static class SendBody {
        String type, toUid, content, picPath, gifUrl;
    }

    private static class GiftBody {
        String giftId, giftNum, toUid;
    }

    private static class MomentBody {
        String toUid;
        int momentId;
    }

    private Seed seed;
    private UsersArea users;
    public final Map<String, Integer> intimacy = new HashMap<>();
    /** Messages the server accepted: {from, to, type, content}. */
    public final List<Map<String, Object>> messages = new ArrayList<>();

    @Override
    public void install(AppServer server) throws Exception {
        seed = server.seed("chat", Seed.class);
        users = server.area(UsersArea.class);
        server.route(ApiUrls.URL_CHAT_SEND_MESSAGE, this::sendMessage);
        server.route(ApiUrls.URL_GIFT_SEND, this::sendGift);
        server.route(ApiUrls.URL_PARTNER_INFO, this::partnerInfo);
        server.route(ApiUrls.URL_GIFT_LIST, request -> AppServer.ok(map("gifts", seed.gifts, "giftSendItem", seed.giftNums)));
        server.route(ApiUrls.URL_ACCOUNT_INFO, request ->
                AppServer.ok(map("balance", String.valueOf(users.user(AppServer.caller(request)).coins))));
        server.route(ApiUrls.URL_GIF_SEARCH, request -> {
            String text = AppServer.body(request, Map.class).get("content") + "";
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> gif : seed.gifs) {
                if ("null".equals(text) || gif.get("extra").contains(text)) {
                    found.add(gif);
                }
            }
            return AppServer.ok(found);
        });
        server.route(ApiUrls.URL_ROOM_SEND_MESSAGE, request -> {
            messages.add(map("to", "room"));
            return AppServer.ok(map("msgId", String.valueOf(messages.size())));
        });
    }

    private synchronized MockResponse sendMessage(RecordedRequest request) {
        UsersArea.User from = users.user(AppServer.caller(request));
        SendBody body = AppServer.body(request, SendBody.class);
        if (from == null || from.restricted) {
            return AppServer.error(10013, "头像审核中", null);
        }
        if ("ImgMsg".equals(body.type) && (from.headPic == null || from.headPic.isEmpty())) {
            return AppServer.error(50202, "上传头像后才能发图片", null);
        }
        MockResponse noBalance = charge(from, seed.messagePrice);
        if (noBalance != null) {
            return noBalance;
        }
        messages.add(map("from", from.uid, "to", body.toUid, "type", body.type,
                "content", body.content == null ? body.picPath : body.content));
        Map<String, Object> extra = new HashMap<>();
        extra.put("content", body.content);
        extra.put("contentType", body.type);
        extra.put("intimacy", raiseIntimacy(from.uid, body.toUid, seed.messagePrice));
        extra.put("totalMfCoin", String.valueOf(from.coins));
        for (String word : seed.noticeWords) {
            if (body.content != null && body.content.contains(word)) {
                extra.put("notice", map("show", true, "text", "请勿在聊天中透露" + word));
            }
        }
        return AppServer.ok(extra);
    }

    private synchronized MockResponse sendGift(RecordedRequest request) {
        UsersArea.User from = users.user(AppServer.caller(request));
        GiftBody body = AppServer.body(request, GiftBody.class);
        Gift gift = null;
        for (Gift g : seed.gifts) {
            gift = g.id.equals(body.giftId) ? g : gift;
        }
        int cost = gift.price * Integer.parseInt(body.giftNum);
        MockResponse noBalance = charge(from, cost);
        if (noBalance != null) {
            return noBalance;
        }
        messages.add(map("from", from.uid, "to", body.toUid, "type", "GiftMsg", "content", gift.id + "x" + body.giftNum));
        return AppServer.ok(map("gift", map("id", gift.id, "name", gift.name, "content", body.giftNum),
                "totalMfCoin", String.valueOf(from.coins), "intimacy", raiseIntimacy(from.uid, body.toUid, cost),
                "msgInfo", map("targetId", body.toUid, "msgId", String.valueOf(messages.size()))));
    }

    private synchronized MockResponse partnerInfo(RecordedRequest request) {
        UsersArea.User me = users.user(AppServer.caller(request));
        MomentBody body = AppServer.body(request, MomentBody.class);
        UsersArea.User to = users.user(body.toUid);
        Map<String, Object> info = map("systemId", to.systemId, "rechargeUrl", seed.rechargeUrl,
                "intimacy", intimacy.getOrDefault(me.uid.compareTo(to.uid) < 0 ? me.uid + ":" + to.uid : to.uid + ":" + me.uid, 0),
                "toUserInfo", map("toUid", to.uid, "nickname", to.nickname, "headPic", to.headPic, "age", to.age, "sex", to.sex,
                        "voicePrice", to.voicePrice, "videoPrice", to.videoPrice),
                "canCall", to.voicePrice != null, "tip", "对方暂时不能通话",
                "price", map("audioPrice", to.voicePrice, "videoPrice", to.videoPrice, "audioStatus", "1", "videoStatus", "1"));
        if (to.momentId > body.momentId) {
            info.put("toMomentInfo", map("momentId", to.momentId));
        }
        return AppServer.ok(info);
    }

    /** Null when paid, else the server's no-balance answer. */
    private MockResponse charge(UsersArea.User from, int price) {
        if (from.coins < price) {
            return AppServer.error(50203, "余额不足", map("rechargeUrl", seed.rechargeUrl, "type", from.recharged ? 0 : 1,
                    "img", seed.taskImg));
        }
        from.coins -= price;
        return null;
    }

    private int raiseIntimacy(String a, String b, int by) {
        String key = a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a;
        intimacy.merge(key, by, Integer::sum);
        return intimacy.get(key);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
