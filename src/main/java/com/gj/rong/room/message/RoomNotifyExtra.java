/*
 * Holds the extra data attached to the room notice messages: a uid and nickname, a messageType
 * code, text and an optional MountData. SerializedName maps these fields from JSON keys, and they
 * travel through an Android Parcel in a fixed field order.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RoomNotifyExtra implements Parcelable {

    @SerializedName("uid")
    public String uid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("messageType")
    public int messageType;
    @SerializedName("content")
    public String content;
    @SerializedName("mount")
    public MountData mount;

    public RoomNotifyExtra() {
    }

    @Override
    public String toString() {
        // mount is left out of this text, so two extras that differ only in mount print the same.
        return "RoomNotifyExtra{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", messageType=" + messageType +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeInt(this.messageType);
        dest.writeString(this.content);
        // writeParcelable stores the class name before the data. A null mount is written as a null
        // marker and reads back as null.
        dest.writeParcelable(this.mount, flags);
    }

    protected RoomNotifyExtra(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.messageType = in.readInt();
        this.content = in.readString();
        // MountData's class loader is passed so that the reader can find that class when
        // rebuilding it.
        this.mount = in.readParcelable(MountData.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoomNotifyExtra> CREATOR = new Parcelable.Creator<RoomNotifyExtra>() {
        @Override
        public RoomNotifyExtra createFromParcel(Parcel source) {
            return new RoomNotifyExtra(source);
        }

        @Override
        public RoomNotifyExtra[] newArray(int size) {
            return new RoomNotifyExtra[size];
        }
    };
}
