package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

/** Where a chat gift message goes. */
public class GiftMsgInfo {
    @SerializedName("targetId")
    public String targetId;

    public static GiftMsgInfo create() {
        return new GiftMsgInfo();
    }
}
