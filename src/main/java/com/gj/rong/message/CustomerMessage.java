/*
 * The main private-chat content with a CustomExtra. obtain sets only the text. obtainText adds an
 * extra that describes the content kind. obtainGift builds a message with empty text whose extra
 * carries the gift and where it goes. Decoding from bytes or a Parcel goes through
 * JsonMessageContent, and setExtra lets callers replace the extra afterwards.
 */
package com.gj.rong.message;

import android.os.Parcel;

import com.gj.rong.model.CustomExtra;
import com.gj.rong.model.GiftInfo;
import com.gj.rong.model.GiftMsgInfo;

import io.rong.imlib.MessageTag;

/** A private chat message: its text and the server's extra. */
@MessageTag(value = "MF:CustomerMsg", flag = MessageTag.ISCOUNTED)
public class CustomerMessage extends JsonMessageContent<CustomExtra> {
    public CustomerMessage() {
    }

    public CustomerMessage(byte[] data) {
        super(data);
    }

    protected CustomerMessage(Parcel in) {
        super(in, CustomExtra.class);
    }

    public static CustomerMessage obtain(String content) {
        CustomerMessage message = new CustomerMessage();
        message.content = content;
        return message;
    }

    /**
     * The text is stored twice, in content and in extra.content, together with the caller's
     * contentType and contentExtra strings.
     */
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
        // msgInfo must not be null, because its targetId is read below.
        CustomExtra extra = new CustomExtra();
        // GiftMsg is the value MessageTypeUtils.isGift tests for.
        extra.contentType = MessageTypeUtils.TYPE_GIFT;
        extra.gift = gift;
        extra.msgInfo = msgInfo;
        extra.body = new CustomExtra.Body();
        extra.body.senderId = msgInfo.targetId;
        // The text is empty because MessageBinder.contentOf shows a gift message from its extra
        // instead, as name x count.
        CustomerMessage message = obtain("");
        message.extra = extra;
        return message;
    }

    public void setExtra(CustomExtra extra) {
        this.extra = extra;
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
