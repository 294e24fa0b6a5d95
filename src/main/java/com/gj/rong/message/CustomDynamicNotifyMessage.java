package com.gj.rong.message;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import tv.zenlemex.core.util.JsonHelper;

/** A notice about a moment: someone liked or commented on it. Encoded as Gson JSON in UTF-8. */
@MessageTag(value = "MF:DynamicNotifyMsg", flag = MessageTag.ISCOUNTED)
public class CustomDynamicNotifyMessage extends MessageContent {
    @SerializedName("content")
    protected String content;
    @SerializedName("extra")
    protected CustomDynamicExtra extra;

    public CustomDynamicNotifyMessage() {
    }

    public CustomDynamicNotifyMessage(byte[] data) {
        CustomDynamicNotifyMessage message = JsonHelper.getInstance().fromJson(new String(data, StandardCharsets.UTF_8), CustomDynamicNotifyMessage.class);
        this.content = message.content;
        this.extra = message.extra;
    }

    protected CustomDynamicNotifyMessage(Parcel in) {
        this.content = in.readString();
        this.extra = JsonHelper.getInstance().fromJson(in.readString(), CustomDynamicExtra.class);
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

    public static final Creator<CustomDynamicNotifyMessage> CREATOR = new Creator<CustomDynamicNotifyMessage>() {
        @Override
        public CustomDynamicNotifyMessage createFromParcel(Parcel source) {
            return new CustomDynamicNotifyMessage(source);
        }

        @Override
        public CustomDynamicNotifyMessage[] newArray(int size) {
            return new CustomDynamicNotifyMessage[size];
        }
    };
}
