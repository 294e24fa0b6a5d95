/*
 * Data of an onUserLevelUp frame: the user's uid and the new level.
 */
package com.lormedex.calridex.live.model;

/** A user reached a new level (Gson model). */
public class UserLevelUpBean {
    public String uid;
    public int level;
}
