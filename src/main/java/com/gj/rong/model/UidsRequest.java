/*
 * Request that sends target uids as one string field, toUids, on top of BaseRequest.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

import tv.zenlemex.core.network.request.BaseRequest;

public class UidsRequest extends BaseRequest {
    @SerializedName("toUids")
    public String toUids;
}
