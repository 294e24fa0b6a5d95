package com.gj.basemodule.api;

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
    /** 私聊页的活动入口列表 */
    public static final String URL_CHAT_LINK_LIST = "/mf/chat/linkList";

    /** 私聊消息先经服务器检查 */
    public static final String URL_CHAT_SEND_MESSAGE = "/mf/chat/sendMessage";
    /** 聊天室发消息 */
    public static final String URL_ROOM_SEND_MESSAGE = "/mf/room/sendMessage";

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** The full URL of a path on the backend. */
    public static String buildUrl(String path) {
        return baseUrl + path;
    }
}
