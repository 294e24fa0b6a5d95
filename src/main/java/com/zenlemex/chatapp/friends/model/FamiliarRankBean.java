/*
 * Plain fields that Gson fills from JSON, plus userIsAngel, which is private and read only through
 * isUserIsAngel.
 */
package com.zenlemex.chatapp.friends.model;

/** One row of a user's intimacy rank (Gson model). */
public class FamiliarRankBean {
    public String uid;
    public String nickname;
    public String headPic;
    /** The intimacy value. */
    public double value;
    /** Days of the exclusive (angel) bond. */
    public int days;
    private boolean userIsAngel;

    public boolean isUserIsAngel() {
        return userIsAngel;
    }
}
