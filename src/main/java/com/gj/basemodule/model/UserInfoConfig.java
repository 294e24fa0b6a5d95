/*
 * One shared, mutable profile object for the signed-in user; BaseSocketClient sends its id as the
 * uid header when it connects and leaves the header off while id is null.
 */
package com.gj.basemodule.model;

/** The signed-in user's profile. */
public class UserInfoConfig {
    private static final UserInfoConfig INSTANCE = new UserInfoConfig();

    public String id;
    public String nickname;
    public String headPic;
    /** 1 male, 2 female. */
    public int sex;
    public int age;
    /** The token the IM connects with. */
    public String ryToken;
    /** Level in the live rooms. */
    public int level;
    /** 1 when video dating is on. */
    public int datingStatus;
    /** The user has an avatar picture. */
    public boolean hasPic;

    public static UserInfoConfig getInstance() {
        return INSTANCE;
    }

    public int getAge() {
        return age;
    }
}
