/*
 * Message content for a moment notice, flagged ISCOUNTED and decoded from JSON or a Parcel with
 * CustomDynamicExtra as its extra. RongDynamicNotifyItemBinder shows its content and reports the
 * message's id and send time on a tap.
 */
package com.gj.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/** A notice about a moment: someone liked or commented on it. */
@MessageTag(value = "MF:DynamicNotifyMsg", flag = MessageTag.ISCOUNTED)
public class CustomDynamicNotifyMessage extends JsonMessageContent<CustomDynamicExtra> {
    public CustomDynamicNotifyMessage() {
    }

    public CustomDynamicNotifyMessage(byte[] data) {
        super(data);
    }

    protected CustomDynamicNotifyMessage(Parcel in) {
        super(in, CustomDynamicExtra.class);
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
