package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The backend's one-to-one calls. The call socket (ApiUrls.URL_CALL_SOCKET, one per signed-in user)
 * relays the signalling between two connected users and answers as the server: requestCall is
 * placed only when the caller's balance covers a minute at the callee's price for the call type
 * (else errno 101), a call gets a logId, the caller pays each started minute of an accepted call on
 * the server's clock ({@link #pass}), warned by onMissCoin, cut off by stopCall type 1. Frames are
 * {cmd, errno, msg, data}; an empty data goes out as [] as the server sends it.
 * /mf/call/getUserInfo?uid= serves the users. Seed: call.json; the users and their coins are UsersArea's. {@link #connect} plays another user.
 */
public class CallArea implements ServerArea {
    private static class Seed {
        String firstRechargeImg;
    }

    private static class Call {
        int logId;
        String caller;
        String callee;
        int type;
        long acceptedAt;
        int paidMinutes;
    }

    private static final Gson GSON = new Gson();
    private UsersArea users;
    /** callHeartbeat frames received per user. */
    public final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> online = new ConcurrentHashMap<>();
    private final Map<Integer, Call> calls = new HashMap<>();
    private Seed seed;
    private int nextLogId = 1;
    private long clock;

    @Override
    public void install(AppServer server) throws Exception {
        seed = server.seed("call", Seed.class);
        users = server.area(UsersArea.class);
        server.route("/mf/call/getUserInfo",
                request -> AppServer.ok(users.user(request.getRequestUrl().queryParameter("uid"))));
        server.route(ApiUrls.URL_CALL_SOCKET, request -> {
            String uid = AppServer.caller(request);
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    online.put(uid, webSocket);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    receive(uid, GSON.fromJson(text, JsonObject.class));
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    online.remove(uid, webSocket);
                    webSocket.close(code, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    online.remove(uid, webSocket);
                }
            });
        });
    }

    private synchronized void receive(String uid, JsonObject frame) {
        String cmd = frame.get("cmd").getAsString();
        JsonObject data = frame.has("data") ? frame.getAsJsonObject("data") : new JsonObject();
        String reply = "on" + Character.toUpperCase(cmd.charAt(0)) + cmd.substring(1);
        if (cmd.equals("requestCall")) {
            String callee = data.get("uid").getAsString();
            int type = data.get("type").getAsInt();
            UsersArea.User caller = users.user(uid);
            if (caller.coins < price(callee, type)) {
                send(uid, reply, "101", "余额不足", offer(caller));
            } else if (!online.containsKey(callee)) {
                send(uid, reply, "102", "对方不在线", null);
            } else {
                Call call = new Call();
                call.logId = nextLogId++;
                call.caller = uid;
                call.callee = callee;
                call.type = type;
                calls.put(call.logId, call);
                send(uid, reply, "0", "", call(call, callee));
                send(callee, cmd, "0", "", call(call, uid));
            }
            return;
        }
        if (cmd.equals("callHeartbeat")) {
            heartbeats.merge(uid, 1, Integer::sum);
            send(uid, reply, "0", "", null);
            return;
        }
        Call call = find(uid, data);
        if (call == null) {
            send(uid, reply, "104", "通话已结束", null);
            return;
        }
        String other = uid.equals(call.caller) ? call.callee : call.caller;
        Map<String, Object> toOther = call(call, uid);
        Map<String, Object> toMe = null;
        if (cmd.equals("acceptCall")) {
            call.acceptedAt = now();
            charge(call);
            toMe = call(call, other);
        } else if (cmd.equals("stopCall")) {
            toOther = ended(call, uid, 0, uid);
            toMe = toOther;
        }
        if (!cmd.equals("acceptCall")) {
            calls.remove(call.logId);
        }
        if (data.has("extra")) {
            toOther.put("extra", data.get("extra").getAsString());
        }
        send(uid, reply, "0", "", toMe);
        send(other, cmd, "0", "", toOther);
    }

    private long now() {
        return System.currentTimeMillis() + clock;
    }

    /** The server's clock moves on: each accepted call is charged its started minutes. */
    public synchronized void pass(long seconds) {
        clock += seconds * 1000;
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.acceptedAt == 0) {
                continue;
            }
            UsersArea.User caller = users.user(call.caller);
            if (!charge(call)) {
                stop(call, 1);
            } else if (caller.coins < price(call.callee, call.type)) {
                send(call.caller, "onMissCoin", "0", "余额不足，请充值", offer(caller));
            }
        }
    }

    /** A minute of the call type (0 voice, 1 video) costs the callee's price, as the call sheet shows it. */
    private int price(String callee, int type) {
        UsersArea.User user = users.user(callee);
        return Integer.parseInt(type == 0 ? user.voicePrice : user.videoPrice);
    }

    /** The recharge offer: type 1 with the first-recharge image to who never recharged, else 0. */
    private Map<String, Object> offer(UsersArea.User caller) {
        Map<String, Object> offer = new HashMap<>();
        offer.put("type", caller.recharged ? 0 : 1);
        offer.put("img", caller.recharged ? null : seed.firstRechargeImg);
        return offer;
    }

    /** A moderator ends the call for a violation: stopCall type 2 to both. */
    public synchronized void stopForViolation(int logId) {
        stop(calls.get(logId), 2);
    }

    private void stop(Call call, int type) {
        calls.remove(call.logId);
        send(call.caller, "stopCall", "0", "", ended(call, call.callee, type, call.caller));
        send(call.callee, "stopCall", "0", "", ended(call, call.caller, type, call.caller));
    }

    /** Charges the caller each started minute not yet paid; false when the coins don't cover one. */
    private boolean charge(Call call) {
        UsersArea.User caller = users.user(call.caller);
        for (long started = (now() - call.acceptedAt) / 60000 + 1; call.paidMinutes < started; call.paidMinutes++) {
            if (caller.coins < price(call.callee, call.type)) {
                return false;
            }
            caller.coins -= price(call.callee, call.type);
        }
        return true;
    }

    /** stopCall data: type 0 hung up, 1 no balance, 2 violation; uid is the receiver's peer. */
    private Map<String, Object> ended(Call call, String otherUid, int type, String fromUid) {
        long duration = (now() - call.acceptedAt) / 1000;
        charge(call);
        Map<String, Object> data = call(call, otherUid);
        data.put("type", type);
        data.put("fromUid", fromUid);
        data.put("duration", duration);
        data.put("intimacy", (int) (duration / 60));
        return data;
    }

    /** The call a frame of uid is about: by logId, else the one uid makes or is asked to take. */
    private Call find(String uid, JsonObject data) {
        if (data.has("logId")) {
            return calls.get(data.get("logId").getAsInt());
        }
        for (Call call : calls.values()) {
            if (call.acceptedAt == 0 && (uid.equals(call.caller) || uid.equals(call.callee))) {
                return call;
            }
        }
        return null;
    }

    private static Map<String, Object> call(Call call, String otherUid) {
        Map<String, Object> data = new HashMap<>();
        data.put("logId", call.logId);
        data.put("uid", otherUid);
        data.put("type", call.type);
        return data;
    }

    private void send(String uid, String cmd, String errno, String msg, Object data) {
        Map<String, Object> frame = new HashMap<>();
        frame.put("cmd", cmd);
        frame.put("errno", errno);
        frame.put("msg", msg);
        frame.put("data", data == null ? Collections.emptyList() : data);
        WebSocket socket = online.get(uid);
        if (socket != null) {
            socket.send(GSON.toJson(frame));
        }
    }

    /** Another user on the call socket, played by a test: sends frames, collects the server's. */
    public Peer connect(String uid) {
        Peer peer = new Peer();
        Request request = new Request.Builder().url(ApiUrls.buildUrl(ApiUrls.URL_CALL_SOCKET)).header("uid", uid).build();
        peer.socket = new OkHttpClient().newWebSocket(request, peer);
        ServerRule.await(() -> online.containsKey(uid));
        return peer;
    }

    public static class Peer extends WebSocketListener {
        private final Queue<JsonObject> frames = new ConcurrentLinkedQueue<>();
        private WebSocket socket;

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(GSON.fromJson(text, JsonObject.class));
        }

        public void send(String cmd, Map<String, Object> data) {
            Map<String, Object> frame = new HashMap<>();
            frame.put("cmd", cmd);
            frame.put("data", data);
            socket.send(GSON.toJson(frame));
        }

        /** The data of the next frame of cmd (frames of other commands before it are skipped). */
        public JsonObject next(String cmd) {
            JsonObject[] found = new JsonObject[1];
            ServerRule.await(() -> {
                for (JsonObject frame; found[0] == null && (frame = frames.poll()) != null; ) {
                    found[0] = cmd.equals(frame.get("cmd").getAsString()) ? frame : null;
                }
                return found[0] != null;
            });
            return found[0].getAsJsonObject("data");
        }

        public void close() {
            socket.close(1000, null);
        }
    }
}
