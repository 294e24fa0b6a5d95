package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.TypeRequest;
import com.zenlemex.chatapp.friends.model.VideoDateBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend of the video-date grid: its users by pages, and each caller's dating switch, which
 * the server refuses to turn on with the code of what is missing (refuseCode, 0 for nothing).
 * Seed: video-date.json, which lists users by uid; their profiles are UsersArea's.
 */
public class VideoDateArea implements ServerArea {
    /** A user of the grid and its price. */
    public static class User {
        public String uid;
        /** Coins per minute of a video date. */
        public int price;
    }

    private static class Seed {
        int pageSize;
        List<User> users;
    }

    private static class PageRequest {
        int page;
    }

    private UsersArea profiles;
    public int pageSize;
    public List<User> users;
    public int refuseCode;
    /** Per caller, 1 when its video dating is on. */
    public final Map<String, Integer> dating = new HashMap<>();

    @Override
    public void install(AppServer server) throws Exception {
        Seed seed = server.seed("video-date", Seed.class);
        profiles = server.area(UsersArea.class);
        pageSize = seed.pageSize;
        users = seed.users;
        server.route(ApiUrls.URL_VIDEO_DATE_LIST, request -> {
            int from = Math.min(users.size(), AppServer.body(request, PageRequest.class).page * pageSize);
            List<VideoDateBean> page = new ArrayList<>();
            for (User user : users.subList(from, Math.min(users.size(), from + pageSize))) {
                UsersArea.User profile = profiles.user(user.uid);
                VideoDateBean listed = new VideoDateBean();
                listed.uid = user.uid;
                listed.nickname = profile.nickname;
                listed.headPic = profile.headPic;
                listed.price = user.price;
                page.add(listed);
            }
            return AppServer.ok(page);
        });
        server.route(ApiUrls.URL_VIDEO_DATE_SET_DATING, request -> {
            int status = AppServer.body(request, TypeRequest.class).type;
            if (status == 1 && refuseCode != 0) {
                return AppServer.error(refuseCode, "refused", null);
            }
            synchronized (dating) {
                dating.put(AppServer.caller(request), status);
            }
            return AppServer.ok(null);
        });
    }
}
