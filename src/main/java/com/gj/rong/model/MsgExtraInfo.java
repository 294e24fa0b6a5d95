/*
 * Gson-mapped extra data attached to chat messages. It covers the partner profile, a referenced
 * moment, a recharge link, intimacy, relationship flags and call availability with per-channel
 * prices. The class has no logic, so every value means only what the server's JSON puts in it.
 */
package com.gj.rong.model;

import com.gj.rong.message.CustomDynamicExtra;
import com.google.gson.annotations.SerializedName;

public class MsgExtraInfo {
    @SerializedName("systemId")
    public int systemId;
    @SerializedName("toMomentInfo")
    public CustomDynamicExtra toMomentInfo;
    @SerializedName("toUserInfo")
    public ChatUserInfo toUserInfo;
    @SerializedName("rechargeUrl")
    public String rechargeUrl;
    @SerializedName("txt")
    public String txt;
    @SerializedName("intimacy")
    public int intimacy;
    @SerializedName("isMfUser")
    public boolean mfUser;
    @SerializedName("isAttentionTogether")
    public boolean attentionTogether;
    /** Whether the partner can be called now; tip says why not. */
    @SerializedName("canCall")
    public boolean canCall;
    @SerializedName("tip")
    public String tip;
    /**
     * Gson leaves this null when the JSON has no price object, so check it before reading
     * statuses.
     */
    @SerializedName("price")
    public CallPrice price;

    /** The partner's call prices; a status of -1 means do not disturb. */
    public static class CallPrice {
        @SerializedName("videoStatus")
        public String videoStatus;
        @SerializedName("videoPrice")
        public String videoPrice;
        @SerializedName("audioStatus")
        public String audioStatus;
        @SerializedName("audioPrice")
        public String audioPrice;
    }
}
