/*
 * Message content registered under its tag and flagged ISCOUNTED. The byte[] constructor decodes
 * the stored JSON through JsonMessageContent. The Parcel constructor and CREATOR restore it after
 * parcelling, with CustomExtra as the extra's class.
 */
package com.gj.rong.message;

import android.os.Parcel;

import com.gj.rong.model.CustomExtra;

import io.rong.imlib.MessageTag;

/** A greeting the server sent on the user's behalf. */
@MessageTag(value = "MF:AutoGreetMsg", flag = MessageTag.ISCOUNTED)
public class CustomAutoGreetMessage extends JsonMessageContent<CustomExtra> {
    public CustomAutoGreetMessage() {
    }

    public CustomAutoGreetMessage(byte[] data) {
        super(data);
    }

    protected CustomAutoGreetMessage(Parcel in) {
        super(in, CustomExtra.class);
    }

    /**
     * Parcelable requires CREATOR; it must build this subclass so that the extra is read back as a
     * CustomExtra.
     */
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
