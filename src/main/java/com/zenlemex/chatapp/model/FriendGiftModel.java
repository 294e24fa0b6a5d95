/*
 * Gson model of one gift event: who sent it, to whom, and the gift's name and picture;
 * FriendGiftConvertor builds the ticker text from it.
 */
package com.zenlemex.chatapp.model;

/** A gift sent somewhere in the app, shown in the friends tab's ticker (Gson model). */
public class FriendGiftModel {
    public String nickname;
    public String toNickname;
    public String giftName;
    /** The gift's picture. */
    public String img;
}
