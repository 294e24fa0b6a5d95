/*
 * Request carrying a moment id and an extra int on top of ToUidRequest's target uid.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

public class MomentRequest extends ToUidRequest {
    @SerializedName("momentId")
    public int momentId;
    @SerializedName("extra")
    public int extra;
}
