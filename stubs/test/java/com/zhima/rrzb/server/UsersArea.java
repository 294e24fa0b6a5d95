package com.zhima.rrzb.server;

import com.gj.basemodule.model.UserInfoConfig;

import java.util.List;

import com.gj.rong.IMManager;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;

/**
 * The backend's users: profiles and coin balances, shared by the areas that read or change them.
 * Seed: users.json; `me` is the user the app signs in as.
 */
public class UsersArea implements ServerArea {
    /** One user as the backend keeps it. */
    public static class User {
        public String uid;
        public String nickname;
        public String headPic;
        /** 1 male, 2 female. */
        public int sex;
        public int age;
        public int coins;
        /** Level in the live rooms. */
        public int level;
        /** Has recharged before (else the first-recharge offer applies). */
        public boolean recharged;
        /** Private chat: 2 can be called and sent gifts, 1 is a system account. */
        public int systemId;
        /** Call prices per minute; null when the user takes no calls. */
        public String voicePrice, videoPrice;
        /** The user's newest moment. */
        public int momentId;
        /** May not send messages (avatar in audit). */
        public boolean restricted;
    }

    private static class Seed {
        String me;
        List<User> users;
    }

    public String me;
    public List<User> users;

    @Override
    public void install(AppServer server) throws Exception {
        Seed seed = server.seed("users", Seed.class);
        me = seed.me;
        users = seed.users;
    }

    /** The user with the uid, or null. */
    public User user(String uid) {
        for (User user : users) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Signs the app in as `me`, as the login does: its profile, an IM token, and the IM connection
     * (done on the main looper; RongIMClient's status says when it is CONNECTED).
     */
    public User signIn() {
        User user = user(me);
        UserInfoConfig config = UserInfoConfig.getInstance();
        config.id = user.uid;
        config.nickname = user.nickname;
        config.headPic = user.headPic;
        config.hasPic = user.headPic != null && !user.headPic.isEmpty();
        config.sex = user.sex;
        config.age = user.age;
        config.ryToken = IMServer.getInstance().issueToken(user.uid);
        IMManager.getInstance().connect(config.ryToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onTokenIncorrect() {
            }
        });
        return user;
    }
}
