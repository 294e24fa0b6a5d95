/*
 * Data of an onInitRoom frame; its fields match OnBatchLoginBean except moderatorLevel, which is a
 * String here.
 */
package com.lormedex.calridex.live.model;

/** A user already in the room when the user comes in (Gson model). */
public class OnInitRoomBean {
    public String uId;
    public int type;
    public int ban;
    public String nickName;
    public String moderatorLevel;
    public String headPic;
    public String cid;
}
