/*
 * Gson-mapped reply to a one-to-one gift send. It holds the message record, the gift itself, the
 * sender's coin total, a recharge link and an intimacy value, each filled from the JSON key of the
 * same name.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

public class GiftResponse {
    @SerializedName("msgInfo")
    public GiftMsgInfo msgInfo;
    @SerializedName("gift")
    public GiftInfo gift;
    @SerializedName("totalMfCoin")
    public String totalMfCoin;
    @SerializedName("rechargeUrl")
    public String rechargeUrl;
    @SerializedName("intimacy")
    public int intimacy;

    /**
     * Quotes the two string fields and relies on the nested objects' own toString for msgInfo and
     * gift.
     */
    @Override
    public String toString() {
        return "GiftResponeBean{" +
                "msgInfo=" + msgInfo +
                ", gift=" + gift +
                ", totalMfCoin='" + totalMfCoin + '\'' +
                ", rechargeUrl='" + rechargeUrl + '\'' +
                ", intimacy=" + intimacy +
                '}';
    }
}
