/*
 * Three plain fields that Gson fills; requestRecommendUsers passes the whole list to the tab.
 */
package com.zenlemex.chatapp.friends.model;

/** A user of the recommend popup (Gson model). */
public class RecommendUserBean {
    public String uid;
    public String nickname;
    public String headPic;
}
