/*
 * Gson fills the two public fields from JSON. writeToParcel and the Parcel constructor move them
 * in one fixed order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package com.gj.rong.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable reply to a sent message (JSON keys msgId and mfCoinStatus).
 */
public class ReplyMsgInfo implements Parcelable {
    @SerializedName("msgId")
    public String msgId;
    @SerializedName("mfCoinStatus")
    public int mfCoinStatus;

    @Override
    public String toString() {
        return "ReplyMsgInfo{" +
                "msgId='" + msgId + '\'' +
                ", mfCoinStatus=" + mfCoinStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes msgId first, then mfCoinStatus. The Parcel constructor reads them back in this same
     * order, so any reordering here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
        dest.writeInt(this.mfCoinStatus);
    }

    /**
     * No-arg constructor for plain creation, which Gson uses when it deserializes.
     */
    public ReplyMsgInfo() {
    }

    protected ReplyMsgInfo(Parcel in) {
        this.msgId = in.readString();
        this.mfCoinStatus = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name when unmarshalling. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<ReplyMsgInfo> CREATOR = new Creator<ReplyMsgInfo>() {
        @Override
        public ReplyMsgInfo createFromParcel(Parcel source) {
            return new ReplyMsgInfo(source);
        }

        @Override
        public ReplyMsgInfo[] newArray(int size) {
            return new ReplyMsgInfo[size];
        }
    };

}
