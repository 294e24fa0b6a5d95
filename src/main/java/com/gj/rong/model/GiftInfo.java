/*
 * Gson model of a gift. The count is a String in content, so contentOf renders name x content; for
 * example Rose with content 5 shows Rose x5.
 */
package com.gj.rong.model;

import com.google.gson.annotations.SerializedName;

/** The gift of a chat gift message; content is the count sent. */
public class GiftInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("content")
    public String content;
    @SerializedName("imgPreview")
    public String imgPreview;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;

    /**
     * Static factory that fills every field. price stays an int and the count stays a String, as
     * the JSON carries them.
     */
    public static GiftInfo create(String id, String content, String imgPreview, String name, int price) {
        GiftInfo info = new GiftInfo();
        info.id = id;
        info.content = content;
        info.imgPreview = imgPreview;
        info.name = name;
        info.price = price;
        return info;
    }
}
