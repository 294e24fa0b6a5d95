/*
 * Gson maps the JSON keys rid and title onto the fields of the same names.
 */
package com.gj.rong.room.model;

import com.google.gson.annotations.SerializedName;

/** The live room a chat partner is in, as far as the conversation list needs it. */
public class SimpleRoomData {
    @SerializedName("rid")
    public String rid;
    @SerializedName("title")
    public String title;
}
