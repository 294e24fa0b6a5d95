/*
 * Data of an onBatchLogin frame; ban and moderatorLevel are ints, while ids and cid are strings.
 */
package com.lormedex.calridex.live.model;

/** One of several users who came into the room at once (Gson model). */
public class OnBatchLoginBean {
    public String uId;
    public int type;
    public int ban;
    public String nickName;
    public int moderatorLevel;
    public String headPic;
    public String cid;
}
