package com.gj.rong.message;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import com.gj.rong.model.CustomExtra;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import tv.zenlemex.core.util.JsonHelper;

/** A greeting the server sent on the user's behalf. Encoded as Gson JSON in UTF-8. */
@MessageTag(value = "MF:AutoGreetMsg", flag = MessageTag.ISCOUNTED)
public class CustomAutoGreetMessage extends MessageContent {
    @SerializedName("content")
    protected String content;
    @SerializedName("extra")
    protected CustomExtra extra;

    public CustomAutoGreetMessage() {
    }

    public CustomAutoGreetMessage(byte[] data) {
        CustomAutoGreetMessage message = JsonHelper.getInstance().fromJson(new String(data, StandardCharsets.UTF_8), CustomAutoGreetMessage.class);
        this.content = message.content;
        this.extra = message.extra;
    }

    protected CustomAutoGreetMessage(Parcel in) {
        this.content = in.readString();
        this.extra = JsonHelper.getInstance().fromJson(in.readString(), CustomExtra.class);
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

    public static final Creator<CustomAutoGreetMessage> CREATOR = new Creator<CustomAutoGreetMessage>() {
        @Override
        public CustomAutoGreetMessage createFromParcel(Parcel source) {
            return new CustomAutoGreetMessage(source);
        }

        @Override
        public CustomAutoGreetMessage[] newArray(int size) {
            return new CustomAutoGreetMessage[size];
        }
    };
}
