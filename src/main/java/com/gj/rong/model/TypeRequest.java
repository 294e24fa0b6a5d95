/*
 * Request that adds a single int type field to BaseRequest.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

import tv.zenlemex.core.network.request.BaseRequest;

public class TypeRequest extends BaseRequest {
    @SerializedName("type")
    public int type;
}
