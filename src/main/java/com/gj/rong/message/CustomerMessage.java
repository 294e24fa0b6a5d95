package com.gj.rong.message;

import android.os.Parcel;

import com.gj.rong.model.CustomExtra;
import com.gj.rong.model.GiftInfo;
import com.gj.rong.model.GiftMsgInfo;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import tv.zenlemex.core.util.JsonHelper;

/** A private chat message: its text and the server's extra. Encoded as Gson JSON in UTF-8. */
@MessageTag(value = "MF:CustomerMsg", flag = MessageTag.ISCOUNTED)
public class CustomerMessage extends MessageContent {
    @SerializedName("content")
    private String content;
    @SerializedName("extra")
    private CustomExtra extra;

    public CustomerMessage() {
    }

    public CustomerMessage(byte[] data) {
        CustomerMessage message = JsonHelper.getInstance().fromJson(new String(data, StandardCharsets.UTF_8), CustomerMessage.class);
        this.content = message.content;
        this.extra = message.extra;
    }

    protected CustomerMessage(Parcel in) {
        this.content = in.readString();
        this.extra = JsonHelper.getInstance().fromJson(in.readString(), CustomExtra.class);
    }

    public static CustomerMessage obtain(String content) {
        CustomerMessage message = new CustomerMessage();
        message.content = content;
        return message;
    }

    public static CustomerMessage obtainText(String content, String contentType, String contentExtra) {
        CustomExtra extra = new CustomExtra();
        extra.content = content;
        extra.contentType = contentType;
        extra.contentExtra = contentExtra;
        CustomerMessage message = obtain(content);
        message.extra = extra;
        return message;
    }

    /** The gift's target stands as the body's sender id, as the server's gift messages carry it. */
    public static CustomerMessage obtainGift(GiftInfo gift, GiftMsgInfo msgInfo) {
        CustomExtra extra = new CustomExtra();
        extra.contentType = MessageTypeUtils.TYPE_GIFT;
        extra.gift = gift;
        extra.msgInfo = msgInfo;
        extra.body = new CustomExtra.Body();
        extra.body.senderId = msgInfo.targetId;
        CustomerMessage message = obtain("");
        message.extra = extra;
        return message;
    }

    public String getContent() {
        return content;
    }

    public CustomExtra getExtra() {
        return extra;
    }

    public void setExtra(CustomExtra extra) {
        this.extra = extra;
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

    public static final Creator<CustomerMessage> CREATOR = new Creator<CustomerMessage>() {
        @Override
        public CustomerMessage createFromParcel(Parcel source) {
            return new CustomerMessage(source);
        }

        @Override
        public CustomerMessage[] newArray(int size) {
            return new CustomerMessage[size];
        }
    };
}
