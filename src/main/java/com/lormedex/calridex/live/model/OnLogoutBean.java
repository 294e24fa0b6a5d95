/*
 * Data of an onLogout frame: OnBatchLogoutBean's fields plus onlineNumber as an int.
 */
package com.lormedex.calridex.live.model;

/** A user left the room, with the room's online count (Gson model). */
public class OnLogoutBean {
    public String uId;
    public int type;
    public String nickName;
    public String headPic;
    public int ban;
    public String cid;
    public int onlineNumber;
}
