/*
 * Data of an onSetAdmin frame: who made the change and who became admin, each by id and nickname.
 */
package com.lormedex.calridex.live.model;

/** A user was made the room's admin (Gson model). */
public class OnSetAdminBean {
    public String operatorUid;
    public String operatorNickName;
    public String setAdminUid;
    public String setAdminNickName;
}
