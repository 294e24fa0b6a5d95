/*
 * Plain room message tagged MF:ChatCommonMsg. It reuses the base class's encode, preview and type
 * checks, and differs from it only in its tag and in which class incoming JSON is parsed into.
 */
package com.gj.rong.room.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import tv.zenlemex.core.util.JsonHelper;

/**
 * @描述 消息
 */
@MessageTag(value = "MF:ChatCommonMsg", flag = 3)
public class RoomCustomerLowMessage extends RoomCustomerMessage {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes extra, then content, matching the read order of the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.content);
    }

    public RoomCustomerLowMessage() {
        super();
    }

    protected RoomCustomerLowMessage(Parcel in) {
        this.extra = in.readParcelable(RoomCustomExtra.class.getClassLoader());
        this.content = in.readString();
    }

    /**
     * Parses into RoomCustomerLowMessage so Gson fills the inherited fields of this subclass, then
     * copies content, extra, fromUserId and toGroupId into this instance.
     */
    public RoomCustomerLowMessage(byte[] data) {
        super();
        try {
            String jsonStr = new String(data, "UTF-8");
            RoomCustomerLowMessage message = JsonHelper.getInstance().fromJson(jsonStr, RoomCustomerLowMessage.class);
            this.content = message.content;
            this.extra = message.extra;
            this.fromUserId = message.fromUserId;
            this.toGroupId = message.toGroupId;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Lets Android recreate this exact subclass from a Parcel.
     */
    public static final Creator<RoomCustomerLowMessage> CREATOR = new Creator<RoomCustomerLowMessage>() {
        @Override
        public RoomCustomerLowMessage createFromParcel(Parcel source) {
            return new RoomCustomerLowMessage(source);
        }

        @Override
        public RoomCustomerLowMessage[] newArray(int size) {
            return new RoomCustomerLowMessage[size];
        }
    };

}
