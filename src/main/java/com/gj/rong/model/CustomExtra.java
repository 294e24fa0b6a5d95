/*
 * Gson model of a private message's extra, with nested Notice and Body types. Each field maps to
 * its JSON key through SerializedName, so renaming a Java field leaves the JSON unchanged, while
 * changing a key stops that field from being read.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The extra of a private chat message, as the server fills it. */
public class CustomExtra {
    /** The kind of a notice (CustomNotifMessage). */
    @SerializedName("type")
    public int type;
    @SerializedName("content")
    public String content;
    /** TxtMsg, ImgMsg, EmoMsg, GiftMsg, HelloGiftMsg, AudioCallMsg, VideoCallMsg. */
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("contentExtra")
    public String contentExtra;
    @SerializedName("intimacy")
    public int intimacy;
    @SerializedName("totalMfCoin")
    public String totalMfCoin;
    /**
     * Kept as an int as the JSON sends it. isBlocked treats only 1 as blocked, so 0, 2 or a
     * missing key (which reads as 0) count as not blocked.
     */
    @SerializedName("isBlocked")
    public int blocked;
    @SerializedName("gift")
    public GiftInfo gift;
    @SerializedName("msgInfo")
    public GiftMsgInfo msgInfo;
    @SerializedName("replyMsgs")
    public List<ReplyMsgInfo> replyMsgs;
    @SerializedName("replyInfo")
    public ReplyMsgInfo replyInfo;
    @SerializedName("notice")
    public Notice notice;
    /**
     * CustomerMessage.obtainGift fills this with the gift's target as senderId.
     */
    @SerializedName("body")
    public Body body;
    @SerializedName("link")
    public String link;
    @SerializedName("linkText")
    public String linkText;

    /** The server blocked the message: it is not shown. */
    public boolean isBlocked() {
        return blocked == 1;
    }

    /** A notice the server asks to show in the conversation. */
    public static class Notice {
        @SerializedName("show")
        public boolean show;
        @SerializedName("text")
        public String text;
    }

    /** The message as the server sent it. */
    public static class Body {
        @SerializedName("senderId")
        public String senderId;
        @SerializedName("text")
        public String text;
        @SerializedName("status")
        public int status;
        @SerializedName("picUrl")
        public String picUrl;
        @SerializedName("gifUrl")
        public String gifUrl;
    }
}
