/*
 * Parcelable with no fields: the constructors, writeToParcel and CREATOR write and read nothing,
 * so a parcelled instance comes back as a new empty one.
 */
package com.gj.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

/** One jump (a mention) of a room text message. */
public class MessageJumpInfo implements Parcelable {

    public MessageJumpInfo() {
    }

    protected MessageJumpInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MessageJumpInfo> CREATOR = new Creator<MessageJumpInfo>() {
        @Override
        public MessageJumpInfo createFromParcel(Parcel source) {
            return new MessageJumpInfo(source);
        }

        @Override
        public MessageJumpInfo[] newArray(int size) {
            return new MessageJumpInfo[size];
        }
    };
}
