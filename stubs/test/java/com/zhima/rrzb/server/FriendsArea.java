package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.UidsRequest;
import com.lormedex.calridex.home.model.BannerBean;
import com.zenlemex.chatapp.friends.model.FriendsUserBean;
import com.zenlemex.chatapp.friends.model.PickupResult;
import com.zenlemex.chatapp.friends.model.RecommendUserBean;
import com.zenlemex.chatapp.model.FriendGiftModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend of the friends tab: its header (banners, latest gifts), the users of each business
 * tab by pages (filtered by age when the filter is on), saying hello, the recommend popup.
 * Seed: friends.json, which lists users by uid; their profiles are UsersArea's.
 */
public class FriendsArea implements ServerArea {
    /** A user of the lists: the business tab it is listed in and its voice intro. */
    public static class User {
        public String uid;
        public int tabId;
        /** The voice intro; empty when the user has none. */
        public String audioUrl;
    }

    private static class Seed {
        /** The configuration handed out after sign-in (its business tabs). */
        Object config;
        int pageSize;
        List<User> users;
        List<BannerBean> banners;
        List<FriendGiftModel> gifts;
        /** The uids of the recommend popup. */
        List<String> recommend;
    }

    private static class ListRequest {
        int page;
        int tabId;
        boolean filterEnabled;
        int filterMin;
        int filterMax;
    }

    private UsersArea profiles;
    public int pageSize;
    /** Newest first, as the lists show them. */
    public List<User> users;
    public List<BannerBean> banners;
    public List<FriendGiftModel> gifts;
    public List<String> recommend;
    /** Per caller, the users it has said hello to. */
    public final Map<String, Set<String>> greeted = new HashMap<>();
    /** How often the tab's header has been asked for. */
    public final AtomicInteger headerLoads = new AtomicInteger();

    @Override
    public void install(AppServer server) throws Exception {
        Seed seed = server.seed("friends", Seed.class);
        profiles = server.area(UsersArea.class);
        pageSize = seed.pageSize;
        users = seed.users;
        banners = seed.banners;
        gifts = seed.gifts;
        recommend = seed.recommend;
        server.route(ApiUrls.URL_MF_CONFIG, request -> AppServer.ok(seed.config));
        server.route(ApiUrls.URL_FRIENDS_HOME, request -> {
            headerLoads.incrementAndGet();
            Map<String, Object> home = new HashMap<>();
            home.put("banners", banners);
            home.put("gifts", gifts);
            return AppServer.ok(home);
        });
        server.route(ApiUrls.URL_FRIENDS_RECOMMEND, request -> {
            List<RecommendUserBean> found = new ArrayList<>();
            for (String uid : recommend) {
                UsersArea.User profile = profiles.user(uid);
                RecommendUserBean user = new RecommendUserBean();
                user.uid = uid;
                user.nickname = profile.nickname;
                user.headPic = profile.headPic;
                found.add(user);
            }
            return AppServer.ok(found);
        });
        server.route(ApiUrls.URL_FRIENDS_LIST, request -> {
            ListRequest body = AppServer.body(request, ListRequest.class);
            Set<String> mine = greetedBy(AppServer.caller(request));
            List<FriendsUserBean> tab = new ArrayList<>();
            for (User user : users) {
                UsersArea.User profile = profiles.user(user.uid);
                if (user.tabId == body.tabId && (!body.filterEnabled
                        || profile.age >= body.filterMin && profile.age <= body.filterMax)) {
                    FriendsUserBean listed = new FriendsUserBean();
                    listed.uid = user.uid;
                    listed.nickname = profile.nickname;
                    listed.headPic = profile.headPic;
                    listed.age = profile.age;
                    listed.audioUrl = user.audioUrl;
                    listed.greeted = mine.contains(user.uid);
                    tab.add(listed);
                }
            }
            int from = Math.min(tab.size(), body.page * pageSize);
            return AppServer.ok(tab.subList(from, Math.min(tab.size(), from + pageSize)));
        });
        server.route(ApiUrls.URL_FRIENDS_SAY_HELLO, request -> {
            String[] uids = AppServer.body(request, UidsRequest.class).toUids.split(",");
            Set<String> mine = greetedBy(AppServer.caller(request));
            PickupResult result = new PickupResult();
            result.messages = new ArrayList<>();
            for (String uid : uids) {
                mine.add(uid);
                PickupResult.MessageBean message = new PickupResult.MessageBean();
                message.uid = uid;
                message.content = "你好";
                result.messages.add(message);
            }
            return AppServer.ok(result);
        });
    }

    private synchronized Set<String> greetedBy(String caller) {
        return greeted.computeIfAbsent(String.valueOf(caller), key -> new HashSet<>());
    }
}
