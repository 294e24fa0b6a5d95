/*
 * Same shape as GiftResponse but with the gift typed as RoomGiftInfo, for gifts sent inside a
 * room. Gson fills each public field from the same-named key.
 */
package com.gj.rong.model;

import com.gj.rong.room.message.RoomGiftInfo;
import com.google.gson.annotations.SerializedName;

public class RoomGiftResponse {
    @SerializedName("msgInfo")
    public GiftMsgInfo msgInfo;
    @SerializedName("gift")
    public RoomGiftInfo gift;
    @SerializedName("totalMfCoin")
    public String totalMfCoin;
    @SerializedName("rechargeUrl")
    public String rechargeUrl;
    @SerializedName("intimacy")
    public int intimacy;

    /**
     * Quotes the two string fields and defers to the nested objects' toString for msgInfo and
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
