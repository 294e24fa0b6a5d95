/*
 * WatchedRoomList's limit comes with the room info, and slideCacheNum is the field that holds that
 * count.
 */
package com.lormedex.calridex.live.model;

/** The room's info, with the signed-in user's level (Gson model). */
public class LiveRoomInfoBean {
    public String title;
    public boolean showCostRank;
    public boolean showOnlineUser;
    /** How many watched rooms to keep for sliding. */
    public int slideCacheNum;
    public int level;
}
