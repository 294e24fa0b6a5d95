package com.gj.rong.message;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import tv.zenlemex.core.util.JsonHelper;

/** A moment (dynamic) shared in a private conversation. Encoded as Gson JSON in UTF-8. */
@MessageTag(value = "MF:DynamicMsg", flag = MessageTag.ISCOUNTED)
public class CustomDynamicMessage extends MessageContent {
    @SerializedName("content")
    protected String content;
    @SerializedName("extra")
    protected CustomDynamicExtra extra;

    public CustomDynamicMessage() {
    }

    public CustomDynamicMessage(byte[] data) {
        CustomDynamicMessage message = JsonHelper.getInstance().fromJson(new String(data, StandardCharsets.UTF_8), CustomDynamicMessage.class);
        this.content = message.content;
        this.extra = message.extra;
    }

    protected CustomDynamicMessage(Parcel in) {
        this.content = in.readString();
        this.extra = JsonHelper.getInstance().fromJson(in.readString(), CustomDynamicExtra.class);
    }

    public static CustomDynamicMessage obtainDynamic(CustomDynamicExtra moment) {
        CustomDynamicMessage message = new CustomDynamicMessage();
        message.extra = moment;
        return message;
    }

    public String getContent() {
        return content;
    }

    public CustomDynamicExtra getExtra() {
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

    public static final Creator<CustomDynamicMessage> CREATOR = new Creator<CustomDynamicMessage>() {
        @Override
        public CustomDynamicMessage createFromParcel(Parcel source) {
            return new CustomDynamicMessage(source);
        }

        @Override
        public CustomDynamicMessage[] newArray(int size) {
            return new CustomDynamicMessage[size];
        }
    };
}
