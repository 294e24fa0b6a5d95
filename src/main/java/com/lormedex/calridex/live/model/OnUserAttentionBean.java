/*
 * Data of an onUserAttention frame; medals and familyMedal stay untyped Objects, so their JSON
 * arrives as generic values.
 */
package com.lormedex.calridex.live.model;

/** A user followed the anchor (Gson model). */
public class OnUserAttentionBean {
    public boolean isNew;
    public String uId;
    public String nickName;
    public int level;
    public int type;
    public Object medals;
    public int guardType;
    public Object familyMedal;
}
