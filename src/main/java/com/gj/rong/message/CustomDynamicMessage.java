/*
 * Message content for a shared moment. obtainDynamic builds one to send with only the extra set,
 * and the content is left null. The byte[] and Parcel constructors restore it with
 * CustomDynamicExtra as the extra's class.
 */
package com.gj.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/** A moment (dynamic) shared in a private conversation. */
@MessageTag(value = "MF:DynamicMsg", flag = MessageTag.ISCOUNTED)
public class CustomDynamicMessage extends JsonMessageContent<CustomDynamicExtra> {
    public CustomDynamicMessage() {
    }

    public CustomDynamicMessage(byte[] data) {
        super(data);
    }

    protected CustomDynamicMessage(Parcel in) {
        super(in, CustomDynamicExtra.class);
    }

    public static CustomDynamicMessage obtainDynamic(CustomDynamicExtra moment) {
        CustomDynamicMessage message = new CustomDynamicMessage();
        // Only the extra is set, so contentOf shows this message as # followed by the momentId.
        message.extra = moment;
        return message;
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
