/*
 * Nested payload of a room message: the sender profile, an optional recipient profile, the message
 * record, an optional gift and a free text field. It is filled by Gson from the keys shown or
 * built in code by the message obtain methods, then shipped between components as a Parcelable.
 * Nested objects go through writeParcelable, so a null toUser or gift survives the round trip as
 * null.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class RoomCustomExtra implements Parcelable {
    /**
     * SimpleUserInfo
     */
    @SerializedName("user")
    public SimpleUserInfo user;

    /**
     * 可以为空
     * SimpleUserInfo
     */
    @SerializedName("toUser")
    @Nullable
    public SimpleUserInfo toUser;

    /**
     * msgInfo
     */
    @SerializedName("msgInfo")
    public RoomMessageInfo msgInfo;

    @SerializedName("gift")
    public RoomGiftInfo gift;


    public String text;

    public RoomCustomExtra() {
    }

    /**
     * text is left out of this output.
     */
    @Override
    public String toString() {
        return "RoomCustomExtra{" +
                "msgInfo=" + msgInfo +
                ", gift=" + gift +
                ", toUser=" + toUser +
                ", user=" + user +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order msgInfo, gift, toUser, user, text differs from the declaration order. The
     * Parcel constructor must follow this write order, not the field order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.msgInfo, flags);
        dest.writeParcelable(this.gift, flags);
        dest.writeParcelable(this.toUser, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.text);
    }

    /**
     * Each readParcelable gets the nested class's loader so Android can find that class's CREATOR
     * while unmarshalling.
     */
    protected RoomCustomExtra(Parcel in) {
        this.msgInfo = in.readParcelable(RoomMessageInfo.class.getClassLoader());
        this.gift = in.readParcelable(RoomGiftInfo.class.getClassLoader());
        this.toUser = in.readParcelable(SimpleUserInfo.class.getClassLoader());
        this.user = in.readParcelable(SimpleUserInfo.class.getClassLoader());
        this.text = in.readString();
    }

    public static final Creator<RoomCustomExtra> CREATOR = new Creator<RoomCustomExtra>() {
        @Override
        public RoomCustomExtra createFromParcel(Parcel source) {
            return new RoomCustomExtra(source);
        }

        @Override
        public RoomCustomExtra[] newArray(int size) {
            return new RoomCustomExtra[size];
        }
    };
}
