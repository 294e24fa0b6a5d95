/*
 * Gson model that names the moment by its integer momentId.
 */
package com.gj.rong.message;

import com.google.gson.annotations.SerializedName;

/** A moment (dynamic) that a chat message points at. */
public class CustomDynamicExtra {
    @SerializedName("momentId")
    public int momentId;
}
