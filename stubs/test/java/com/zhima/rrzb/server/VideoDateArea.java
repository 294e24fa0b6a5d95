package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.TypeRequest;
import com.zenlemex.chatapp.friends.model.VideoDateBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend of the video-date grid: its users by pages, and each caller's dating switch, which
 * the server refuses to turn on with the code of what is missing (refuseCode, 0 for nothing).
 * Seed: video-date.json.
 */
public class VideoDateArea implements ServerArea {
    private static class Seed {
        int pageSize;
        List<VideoDateBean> users;
    }

    private static class PageRequest {
        int page;
    }

    public int pageSize;
    public List<VideoDateBean> users;
    public int refuseCode;
    /** Per caller, 1 when its video dating is on. */
    public final Map<String, Integer> dating = new HashMap<>();

    @Override
    public void install(AppServer server) throws Exception {
        Seed seed = server.seed("video-date", Seed.class);
        pageSize = seed.pageSize;
        users = seed.users;
        server.route(ApiUrls.URL_VIDEO_DATE_LIST, request -> {
            int from = Math.min(users.size(), AppServer.body(request, PageRequest.class).page * pageSize);
            return AppServer.ok(users.subList(from, Math.min(users.size(), from + pageSize)));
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
