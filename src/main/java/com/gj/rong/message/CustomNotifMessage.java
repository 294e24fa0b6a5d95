package com.gj.rong.message;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import com.gj.rong.model.CustomExtra;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import tv.zenlemex.core.util.JsonHelper;

/** A notice shown in a private conversation; its extra says which kind. Encoded as Gson JSON in UTF-8. */
@MessageTag(value = "MF:NotifMsg", flag = MessageTag.ISPERSISTED)
public class CustomNotifMessage extends MessageContent {
    @SerializedName("content")
    protected String content;
    @SerializedName("extra")
    protected CustomExtra extra;

    public CustomNotifMessage() {
    }

    public CustomNotifMessage(byte[] data) {
        CustomNotifMessage message = JsonHelper.getInstance().fromJson(new String(data, StandardCharsets.UTF_8), CustomNotifMessage.class);
        this.content = message.content;
        this.extra = message.extra;
    }

    protected CustomNotifMessage(Parcel in) {
        this.content = in.readString();
        this.extra = JsonHelper.getInstance().fromJson(in.readString(), CustomExtra.class);
    }

    /** A plain notice. */
    public static final int TYPE_NONE = 0;
    /** A notice pointing at the recharge task. */
    public static final int TYPE_RECHARGE_TASK = 1;

    private static CustomNotifMessage obtain(String text, int type) {
        CustomNotifMessage message = new CustomNotifMessage();
        message.content = text;
        message.extra = new CustomExtra();
        message.extra.type = type;
        message.extra.content = text;
        return message;
    }

    public static CustomNotifMessage obtainNone(String text) {
        return obtain(text, TYPE_NONE);
    }

    public static CustomNotifMessage obtainRechargeTask(String text) {
        return obtain(text, TYPE_RECHARGE_TASK);
    }

    public String getContent() {
        return content;
    }

    public CustomExtra getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        return JsonHelper.getInstance().toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(JsonHelper.getInstance().toJson(extra));
    }

    public static final Creator<CustomNotifMessage> CREATOR = new Creator<CustomNotifMessage>() {
        @Override
        public CustomNotifMessage createFromParcel(Parcel source) {
            return new CustomNotifMessage(source);
        }

        @Override
        public CustomNotifMessage[] newArray(int size) {
            return new CustomNotifMessage[size];
        }
    };
}
