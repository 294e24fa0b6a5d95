/*
 * Base request adding one target uid, toUid, to BaseRequest's fields; MomentRequest extends it.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

import tv.zenlemex.core.network.request.BaseRequest;

public class ToUidRequest extends BaseRequest {
    @SerializedName("toUid")
    public String toUid;
}
