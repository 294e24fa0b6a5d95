/*
 * Data of an onBan frame; both the operator and the muted user are given by id and nickname.
 */
package com.lormedex.calridex.live.model;

/** A user was muted (Gson model). */
public class OnBanBean {
    public String operatorUid;
    public String operatorNickName;
    public String banUid;
    public String banNickName;
    public long expires;
}
