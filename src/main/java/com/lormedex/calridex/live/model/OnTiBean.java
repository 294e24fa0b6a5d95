/*
 * Data of an onTi frame: the operator and the removed user, each by uid and nickname.
 */
package com.lormedex.calridex.live.model;

/** A user was put out of the room (Gson model). */
public class OnTiBean {
    public String operatorUid;
    public String operatorNickName;
    public String tiUid;
    public String tiNickName;
}
