package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.google.gson.Gson;
import com.lormedex.calridex.fansmedal.model.FansMedalBean;
import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LiveGiftNum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend's live rooms (LiveDataManager, FansMedalManager, ChatManager, UserManager) and the
 * live socket: a test plays the room's other users by pushing frames to a room's sockets.
 * Seed: live.json.
 */
public class LiveArea implements ServerArea {
    public static class Room {
        public String anchorId;
        public String title;
        public boolean showCostRank;
        public boolean showOnlineUser;
        public int slideCacheNum;
        /** Rooms with an activity running. */
        public boolean hasActiveTime;
        /** Whether users may chat (checkChat with the room's anchorId as ecId). */
        public boolean chatOpen;
        public List<Object> boxList;
        public List<String> msgList;
        public Object activities;
        public Object pkConfig;
    }

    public static class Seed {
        public List<Room> rooms;
        public List<LiveGift> gifts;
        public List<LiveGiftNum> giftNums;
        public List<Object> games;
        public Object broadcastCard;
        public List<FansMedalBean> medals;
    }

    private static final Gson GSON = new Gson();
    public Seed seed;
    /** The open sockets of each room, and how many were ever opened. */
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    public volatile int opened;

    @Override
    public void install(AppServer server) throws Exception {
        seed = server.seed("live", Seed.class);
        UsersArea users = server.area(UsersArea.class);
        server.route(ApiUrls.URL_LIVE_ROOM_INFO, request -> {
            Room room = room(request);
            if (room == null) {
                return AppServer.error(200, "room does not exist", null);
            }
            Map<String, Object> info = new HashMap<>();
            info.put("title", room.title);
            info.put("showCostRank", room.showCostRank);
            info.put("showOnlineUser", room.showOnlineUser);
            info.put("slideCacheNum", room.slideCacheNum);
            info.put("level", users.user(AppServer.caller(request)).level);
            return AppServer.ok(info);
        });
        server.route(ApiUrls.URL_LIVE_ROOM_EXTRA_INFO, request -> AppServer.ok(map("boxList", room(request).boxList)));
        server.route(ApiUrls.URL_LIVE_ROOM_ACTIVITIES, request -> AppServer.ok(room(request).activities));
        server.route(ApiUrls.URL_LIVE_ROOM_CONFIG, request -> AppServer.ok(map("msgList", room(request).msgList)));
        server.route(ApiUrls.URL_LIVE_PK_CONFIG, request -> AppServer.ok(room(request, "roomId").pkConfig));
        server.route(ApiUrls.URL_LIVE_ROOM_GIFTS, request -> {
            Map<String, Object> gifts = map("gifts", seed.gifts);
            gifts.put("giftSendItem", seed.giftNums);
            return AppServer.ok(gifts);
        });
        server.route(ApiUrls.URL_LIVE_GIFTS, request -> AppServer.ok(seed.gifts));
        server.route(ApiUrls.URL_LIVE_GAMES, request -> AppServer.ok(seed.games));
        server.route(ApiUrls.URL_LIVE_BROADCAST_CARD, request -> AppServer.ok(seed.broadcastCard));
        server.route(ApiUrls.URL_LIVE_SLIDE_ROOM, request -> {
            boolean active = Boolean.parseBoolean(request.getRequestUrl().queryParameter("hasActiveTime"));
            int from = seed.rooms.indexOf(room(request));
            for (int i = 1; i <= seed.rooms.size(); i++) {
                Room next = seed.rooms.get((from + i) % seed.rooms.size());
                if (!active || next.hasActiveTime) {
                    return AppServer.ok(map("anchorId", next.anchorId));
                }
            }
            return AppServer.error(1, "no room", null);
        });
        server.route(ApiUrls.URL_CHECK_CHAT, request -> {
            Room room = room(request, "ecId");
            Map<String, Object> result = map("canChat", room.chatOpen);
            result.put("msg", room.chatOpen ? "" : "chat is closed");
            return AppServer.ok(result);
        });
        server.route(ApiUrls.URL_USER_INFO, request -> AppServer.ok(map("coin", users.user(AppServer.caller(request)).coins)));
        server.route(ApiUrls.URL_FANS_MEDAL_LIST, request -> {
            HttpUrl url = request.getRequestUrl();
            List<FansMedalBean> list = new ArrayList<>(seed.medals);
            int page = Integer.parseInt(url.queryParameter("page"));
            int size = Integer.parseInt(url.queryParameter("size"));
            return AppServer.ok(map("list", list.subList(Math.min(page * size, list.size()), Math.min(page * size + size, list.size()))));
        });
        server.route(ApiUrls.URL_FANS_MEDAL_STATUS, request -> {
            HttpUrl url = request.getRequestUrl();
            for (FansMedalBean medal : seed.medals) {
                if (medal.medalId.equals(url.queryParameter("medalId"))) {
                    medal.status = Integer.parseInt(url.queryParameter("status"));
                    return AppServer.ok(medal.status == 1 ? "medal lit" : "medal off", medal);
                }
            }
            return AppServer.error(1, "no such medal", null);
        });
        server.route(ApiUrls.URL_LIVE_SOCKET, request -> {
            String anchorId = request.getRequestUrl().queryParameter("anchorId");
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    synchronized (LiveArea.this) {
                        sockets.computeIfAbsent(anchorId, id -> new ArrayList<>()).add(webSocket);
                        opened++;
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    synchronized (LiveArea.this) {
                        sockets.get(anchorId).remove(webSocket);
                    }
                    webSocket.close(code, null);
                }
            });
        });
    }

    /** Sends the frame {cmd, errno, msg, data} to everyone in the anchor's room. */
    public synchronized void push(String anchorId, String cmd, String errno, String msg, Object data) {
        Map<String, Object> frame = map("cmd", cmd);
        frame.put("errno", errno);
        frame.put("msg", msg);
        frame.put("data", data);
        for (WebSocket socket : sockets.get(anchorId)) {
            socket.send(GSON.toJson(frame));
        }
    }

    /** Closes the sockets of the anchor's room, as the server does when it drops them. */
    public synchronized void drop(String anchorId) {
        for (WebSocket socket : new ArrayList<>(sockets.get(anchorId))) {
            socket.close(1001, "going away");
        }
    }

    private Room room(RecordedRequest request) {
        return room(request, "anchorId");
    }

    private Room room(RecordedRequest request, String param) {
        String id = request.getRequestUrl().queryParameter(param);
        for (Room room : seed.rooms) {
            if (room.anchorId.equals(id)) {
                return room;
            }
        }
        return null;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
