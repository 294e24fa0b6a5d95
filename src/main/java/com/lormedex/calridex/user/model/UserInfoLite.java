/*
 * UserManager.getUserInfo yields this; coin is read as a long.
 */
package com.lormedex.calridex.user.model;

/** The signed-in user's account: the coin balance (Gson model). */
public class UserInfoLite {
    public long coin;
}
