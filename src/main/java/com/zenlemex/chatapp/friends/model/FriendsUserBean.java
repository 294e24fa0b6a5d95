/*
 * Plain fields that Gson fills; FriendsPresenter delivers pages of these to a list's showFriends.
 */
package com.zenlemex.chatapp.friends.model;

/** One user of a friends list (Gson model). */
public class FriendsUserBean {
    public String uid;
    public String nickname;
    public String headPic;
    public int age;
    /** The voice intro; empty when the user has none. */
    public String audioUrl;
    /** The signed-in user has said hello to this user. */
    public boolean greeted;
}
