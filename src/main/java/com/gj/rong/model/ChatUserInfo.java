/*
 * Gson-mapped profile of a chat partner keyed by toUid. It carries display details plus a voice
 * and a video auth value and price, and a message price. Only age is numeric; prices and auth
 * values stay strings, so callers must parse them before any arithmetic.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

public class ChatUserInfo {
    @SerializedName("toUid")
    public String toUid;
    @SerializedName("age")
    public int age;
    @SerializedName("headPic")
    public String headPic;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public String sex;
    @SerializedName("voiceAuth")
    public String voiceAuth;
    @SerializedName("voicePrice")
    public String voicePrice;
    @SerializedName("videoAuth")
    public String videoAuth;
    @SerializedName("videoPrice")
    public String videoPrice;
    @SerializedName("messagePrice")
    public String messagePrice;
}
