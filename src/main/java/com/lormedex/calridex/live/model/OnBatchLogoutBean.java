/*
 * Data of an onBatchLogout frame; it has the login fields except moderatorLevel.
 */
package com.lormedex.calridex.live.model;

/** One of several users who left the room at once (Gson model). */
public class OnBatchLogoutBean {
    public String uId;
    public int type;
    public String nickName;
    public String headPic;
    public int ban;
    public String cid;
}
