/*
 * Request body for sending a gift, serialized by Gson on top of whatever BaseRequest adds. Every
 * field, quantity included, travels as a string, so callers must convert counts to text before
 * setting giftNum.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

import tv.zenlemex.core.network.request.BaseRequest;

public class GiftSendRequest extends BaseRequest {
    /**
     * 送礼id
     */
    @SerializedName("giftId")
    public String   giftId;
    /**
     * 送礼数量
     */
    @SerializedName("giftNum")
    public String   giftNum;
    /**
     * 目标用户uid
     */
    @SerializedName("toUid")
    public String   toUid;
    /**
     * 房间ID
     */
    @SerializedName("roomId")
    public String   roomId;
}
