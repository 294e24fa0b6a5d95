/*
 * Gson model of one user in the video-date grid; VideoDateBinder shows its avatar, nickname and
 * price.
 */
package com.zenlemex.chatapp.friends.model;

/** A user of the video-date grid (Gson model). */
public class VideoDateBean {
    public String uid;
    public String nickname;
    public String headPic;
    /** Coins per minute of a video date. */
    public int price;
}
