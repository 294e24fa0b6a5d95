package com.gj.rong.model;

import com.gj.rong.message.CustomDynamicExtra;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped extra data. The keys "isMfUser" and "isAttentionTogether" land in fields without the
 * "is" prefix.
 */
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
}
