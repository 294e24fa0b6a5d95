/*
 * Notice content flagged ISPERSISTED, so it is stored without adding to the unread count. The two
 * factories put the same text into both the content and the extra, and the extra's type tells a
 * plain notice from a recharge-task one.
 */
package com.gj.rong.message;

import android.os.Parcel;

import com.gj.rong.model.CustomExtra;

import io.rong.imlib.MessageTag;

/** A notice shown in a private conversation; its extra says which kind. */
@MessageTag(value = "MF:NotifMsg", flag = MessageTag.ISPERSISTED)
public class CustomNotifMessage extends JsonMessageContent<CustomExtra> {
    public CustomNotifMessage() {
    }

    public CustomNotifMessage(byte[] data) {
        super(data);
    }

    protected CustomNotifMessage(Parcel in) {
        super(in, CustomExtra.class);
    }

    /** A plain notice. */
    public static final int TYPE_NONE = 0;
    /** A notice pointing at the recharge task. */
    public static final int TYPE_RECHARGE_TASK = 1;

    /**
     * The text goes into both content and extra.content, so readers of either field see it; for
     * example obtainRechargeTask("Top up") gives content Top up and extra type 1.
     */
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
