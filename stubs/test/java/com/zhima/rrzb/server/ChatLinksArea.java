package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.LinkModel;

import java.util.List;

/** The backend's activity links of the chat screen (ChatRequest.getLinkList). Seed: chat-links.json. */
public class ChatLinksArea implements ServerArea {
    private static class Seed {
        List<LinkModel> links;
    }

    /** The links the server hands out now. */
    public List<LinkModel> links;

    @Override
    public void install(AppServer server) throws Exception {
        links = server.seed("chat-links", Seed.class).links;
        server.route(ApiUrls.URL_CHAT_LINK_LIST, request -> AppServer.ok(links));
    }
}
