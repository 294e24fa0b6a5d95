/*
 * Gson model with msgId and targetId. create returns an empty instance for the caller to fill, and
 * CustomerMessage.obtainGift reads its targetId.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

/** Where a chat gift message goes. */
public class GiftMsgInfo {
    /** The server's id of the message. */
    @SerializedName("msgId")
    public String msgId;
    @SerializedName("targetId")
    public String targetId;

    public static GiftMsgInfo create() {
        return new GiftMsgInfo();
    }
}
