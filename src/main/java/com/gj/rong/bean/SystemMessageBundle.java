/*
 * Gson target for the system account's payload: the sender as User, and its messages as Items,
 * each with text and an optional link in Extra.
 */
package com.gj.rong.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The system account and the messages it has for the user, newest first, as the server sends them. */
public class SystemMessageBundle {
    @SerializedName("userInfo")
    public User userInfo;
    /**
     * Gson leaves this null rather than empty when the key is missing, so readers check it before
     * iterating.
     */
    @SerializedName("messages")
    public List<Item> messages;

    public static class User {
        @SerializedName("uid")
        public String uid;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
    }

    public static class Item {
        @SerializedName("content")
        public String content;
        @SerializedName("extra")
        public Extra extra;
    }

    /** A link the message offers. */
    public static class Extra {
        @SerializedName("link")
        public String link;
        @SerializedName("linkText")
        public String linkText;
    }
}
