package com.gj.basemodule.api;

/**
 * The backend's paths, and the one setting that says where the backend is: the base URL, which
 * the start-up sets (tests and the start runner point it at the server stand-in).
 */
public class ApiUrls {
    /** 一对一通话: 发起通话前检查余额并取房间号 */
    public static final String URL_REQUEST_CALL = "/mf/call/requestCall";
    /** 私聊页的活动入口列表 */
    public static final String URL_CHAT_LINK_LIST = "/mf/chat/linkList";
    /** 交友页: 头部的轮播图和最近的礼物 */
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
