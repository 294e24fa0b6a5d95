/*
 * Carries a Rong IM custom message tagged MF:ChatWelMsg, built either from JSON bytes received
 * from the SDK or from an Android Parcel passed between components. The byte constructor decodes
 * UTF-8, parses the text into a temporary instance through JsonHelper and copies four inherited
 * fields onto this one. The Parcel path carries only extra and content.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import tv.zenlemex.core.util.JsonHelper;

@MessageTag(value = "MF:ChatWelMsg", flag = 3)
public class RoomCustomerWelComeMessage extends RoomCustomerMessage {
    public RoomCustomerWelComeMessage() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. fromUserId and toGroupId are not
        // written, so they come back unset after a parcel round trip.
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.content);
    }

    protected RoomCustomerWelComeMessage(Parcel in) {
        this.extra = in.readParcelable(RoomCustomExtra.class.getClassLoader());
        this.content = in.readString();
    }

    public RoomCustomerWelComeMessage(byte[] bytes){
        try {
            // If decoding throws, the stack trace is printed and every field keeps its default
            // value.
            String jsonStr = new String(bytes, "UTF-8");
            RoomCustomerWelComeMessage welComeMessage = JsonHelper.getInstance().fromJson(jsonStr, RoomCustomerWelComeMessage.class);
            this.content = welComeMessage.content;
            this.extra = welComeMessage.extra;
            this.fromUserId = welComeMessage.fromUserId;
            this.toGroupId = welComeMessage.toGroupId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<RoomCustomerWelComeMessage> CREATOR = new Parcelable.Creator<RoomCustomerWelComeMessage>() {
        @Override
        public RoomCustomerWelComeMessage createFromParcel(Parcel source) {
            return new RoomCustomerWelComeMessage(source);
        }

        @Override
        public RoomCustomerWelComeMessage[] newArray(int size) {
            return new RoomCustomerWelComeMessage[size];
        }
    };
}
