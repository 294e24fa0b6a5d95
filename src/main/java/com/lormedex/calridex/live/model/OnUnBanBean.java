/*
 * Data of an onUnBan frame: the operator and the unmuted user, each by uid and nickname.
 */
package com.lormedex.calridex.live.model;

/** A user was unmuted (Gson model). */
public class OnUnBanBean {
    public String operatorUid;
    public String operatorNickName;
    public String unBanUid;
    public String unBanNickName;
}
