/*
 * Holds the path constants and the single base URL they are joined to. Every path starts with a
 * slash and is joined by plain concatenation, so a base ending in a slash gives a double slash.
 * Until setBaseUrl runs, buildUrl puts the text null in front of the path. The socket paths go
 * through the same buildUrl as the HTTP paths, so the base decides the scheme for both.
 */
package com.gj.basemodule.api;

import okhttp3.HttpUrl;

/**
 * The backend's paths, and the one setting that says where the backend is: the base URL, which
 * the start-up sets (tests and the start runner point it at the server stand-in).
 */
public class ApiUrls {
    /** 一对一通话: 发起通话前检查余额并取房间号 */
    public static final String URL_REQUEST_CALL = "/mf/call/requestCall";
    /** 聊天广场的房间列表, 房间成员, 房间礼物, 余额, 房间送礼 */
    public static final String URL_CHAT_SQUARE_LIST = "/mf/room/squareList";
    public static final String URL_ROOM_MEMBERS = "/mf/room/members";
    public static final String URL_ROOM_GIFTS = "/mf/room/gifts";
    public static final String URL_ROOM_BALANCE = "/mf/room/balance";
    public static final String URL_ROOM_SEND_GIFT = "/mf/room/sendGift";
    /** 一对一通话的信令 WebSocket */
    public static final String URL_CALL_SOCKET = "/ws/call";
    /** 私聊页的活动入口列表 */
    public static final String URL_CHAT_LINK_LIST = "/mf/chat/linkList";
    /** 直播间: 房间信息、附加信息、活动、礼物、配置 */
    public static final String URL_LIVE_ROOM_INFO = "/live/room/info";
    public static final String URL_LIVE_ROOM_EXTRA_INFO = "/live/room/extraInfo";
    public static final String URL_LIVE_ROOM_ACTIVITIES = "/live/room/activities";
    public static final String URL_LIVE_ROOM_GIFTS = "/live/room/gifts";
    public static final String URL_LIVE_ROOM_CONFIG = "/live/room/config";
    public static final String URL_LIVE_GIFTS = "/live/gifts";
    public static final String URL_LIVE_PK_CONFIG = "/live/pk/config";
    public static final String URL_LIVE_BROADCAST_CARD = "/live/broadcastCard";
    public static final String URL_LIVE_GAMES = "/live/games";
    public static final String URL_LIVE_SLIDE_ROOM = "/live/slideRoom";
    /** 直播间的 WebSocket */
    public static final String URL_LIVE_SOCKET = "/live/socket";
    public static final String URL_FANS_MEDAL_LIST = "/fansMedal/list";
    public static final String URL_FANS_MEDAL_STATUS = "/fansMedal/status";
    public static final String URL_CHECK_CHAT = "/social/checkChat";
    public static final String URL_USER_INFO = "/user/info";
    /** 会话列表: 聊天对象的用户信息 */
    public static final String URL_USER_INFOS = "/mf/user/infos";
    /** 会话列表: 未取的系统消息 */
    public static final String URL_SYSTEM_MESSAGES = "/mf/im/systemMessages";
    /** 点开会话前检查能否私聊 */
    public static final String URL_CHECK_CHAT_PERMISSION = "/mf/chat/checkPermission";
    /** 会话对象所在的直播间 */
    public static final String URL_SIMPLE_ROOM_DATA = "/mf/room/simpleData";

    /** 私聊消息先经服务器检查 */
    public static final String URL_CHAT_SEND_MESSAGE = "/mf/chat/sendMessage";
    /** 聊天室发消息 */
    public static final String URL_ROOM_SEND_MESSAGE = "/mf/room/sendMessage";

    /** 私聊送礼 */
    public static final String URL_GIFT_SEND = "/mf/gift/send";
    /** 私聊对方资料、亲密度、通话价格 */
    public static final String URL_PARTNER_INFO = "/mf/chat/partnerInfo";
    /** 礼物列表 */
    public static final String URL_GIFT_LIST = "/mf/gift/list";
    /** 账户余额 */
    public static final String URL_ACCOUNT_INFO = "/mf/account/info";
    /** 动图搜索 */
    public static final String URL_GIF_SEARCH = "/mf/chat/gifSearch";
    /** 交友页: 头部的轮播图和最近的礼物 */
    /** 登录后的配置: 交友页的标签 */
    public static final String URL_MF_CONFIG = "/mf/config";
    public static final String URL_FRIENDS_HOME = "/mf/friends/home";
    /** 交友页: 一个业务 Tab 的用户列表 (分页) */
    public static final String URL_FRIENDS_LIST = "/mf/friends/list";
    /** 交友页: 打招呼 */
    public static final String URL_FRIENDS_SAY_HELLO = "/mf/friends/sayHello";
    /** 交友页: 推荐用户弹窗 */
    public static final String URL_FRIENDS_RECOMMEND = "/mf/friends/recommend";
    /** 视频约会: 用户列表 (分页) */
    public static final String URL_VIDEO_DATE_LIST = "/mf/videoDate/list";
    /** 视频约会: 开启或关闭自己的视频约会 */
    public static final String URL_VIDEO_DATE_SET_DATING = "/mf/videoDate/setDating";

    /**
     * Read and written without synchronization, so it has to be set at start-up before any URL is
     * built.
     */
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** The full URL of a path on the backend. */
    public static String buildUrl(String path) {
        // A call with a path alone picks this overload rather than the varargs one, since Java
        // prefers fixed arity. For example, base B with URL_USER_INFO gives B/user/info.
        return baseUrl + path;
    }

    /** The full URL of a path with query parameters given as name, value, name, value ... */
    public static String buildUrl(String path, Object... params) {
        // HttpUrl.get throws IllegalArgumentException when the joined text is not an http or https
        // URL, as happens with a null base.
        HttpUrl.Builder url = HttpUrl.get(buildUrl(path)).newBuilder();
        // Steps by two, so params must come as name and value pairs; an odd count makes params[i +
        // 1] run past the end and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            // String.valueOf turns null into the text null, and addQueryParameter percent-encodes
            // both parts. For example, URL_FRIENDS_LIST with "page", 2 gives the base plus
            // /mf/friends/list?page=2.
            url.addQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return url.build().toString();
    }
}
