package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.rong.bean.ChatPermissionResult;
import com.gj.rong.bean.SystemMessageBundle;
import com.gj.rong.model.ToUidRequest;
import com.gj.rong.model.UidsRequest;
import com.gj.rong.room.model.SimpleRoomData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The backend of the conversation list: users' profiles, the system messages not fetched yet
 * (each handed out once), who accepts no chat from the caller, and the rooms users are in.
 * Seed: conversation-list.json; the users are UsersArea's.
 */
public class ConversationListArea implements ServerArea {
    /** A user's room, or the error the server answers for it. */
    public static class Room {
        public int code;
        public String msg;
        public SimpleRoomData room;
    }

    private static class Seed {
        SystemMessageBundle system;
        Map<String, String> chatDenied;
        Map<String, Room> rooms;
    }

    private UsersArea users;
    public SystemMessageBundle system;
    /** uid -> the reason the server gives when the caller may not chat with uid. */
    public Map<String, String> chatDenied;
    public Map<String, Room> rooms;
    /** The uids asked for in each user info request. */
    public final List<List<String>> userRequests = new ArrayList<>();

    @Override
    public void install(AppServer server) throws Exception {
        Seed seed = server.seed("conversation-list", Seed.class);
        users = server.area(UsersArea.class);
        system = seed.system;
        chatDenied = seed.chatDenied;
        rooms = seed.rooms;
        server.route(ApiUrls.URL_USER_INFOS, request -> {
            List<String> uids = Arrays.asList(AppServer.body(request, UidsRequest.class).toUids.split(","));
            userRequests.add(uids);
            List<IMUserInfo> found = new ArrayList<>();
            for (String uid : uids) {
                UsersArea.User user = users.user(uid);
                if (user != null) {
                    IMUserInfo info = new IMUserInfo();
                    info.uid = user.uid;
                    info.nickname = user.nickname;
                    info.headPic = user.headPic;
                    info.sex = String.valueOf(user.sex);
                    info.age = user.age;
                    found.add(info);
                }
            }
            return AppServer.ok(found);
        });
        server.route(ApiUrls.URL_SYSTEM_MESSAGES, request -> {
            SystemMessageBundle bundle = new SystemMessageBundle();
            bundle.userInfo = system.userInfo;
            bundle.messages = system.messages;
            system.messages = new ArrayList<>();
            return AppServer.ok(bundle);
        });
        server.route(ApiUrls.URL_CHECK_CHAT_PERMISSION, request -> {
            String uid = AppServer.body(request, ToUidRequest.class).toUid;
            ChatPermissionResult result = new ChatPermissionResult();
            result.isHaveChatPrivilege = !chatDenied.containsKey(uid);
            result.message = chatDenied.get(uid);
            return AppServer.ok(result);
        });
        server.route(ApiUrls.URL_SIMPLE_ROOM_DATA, request -> {
            Room room = rooms.get(AppServer.body(request, ToUidRequest.class).toUid);
            if (room == null) {
                return AppServer.error(103, "对方不在直播间", null);
            }
            return room.code == 0 ? AppServer.ok(room.room) : AppServer.error(room.code, room.msg, null);
        });
    }
}
