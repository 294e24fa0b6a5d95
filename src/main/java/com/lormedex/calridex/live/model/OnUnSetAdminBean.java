/*
 * Data of an onUnsetAdmin frame: the operator and the former admin, each by uid and nickname.
 */
package com.lormedex.calridex.live.model;

/** A user is no longer the room's admin (Gson model). */
public class OnUnSetAdminBean {
    public String operatorUid;
    public String operatorNickName;
    public String unSetAdminUid;
    public String unsetAdminNickName;
}
