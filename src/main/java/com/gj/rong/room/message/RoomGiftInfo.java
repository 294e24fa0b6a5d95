/*
 * Holds one gift's data as parsed from JSON, with SerializedName mapping JSON keys such as id,
 * name and imgPreview onto differently named fields, and can be sent through an Android Parcel.
 * writeToParcel and the Parcel constructor move the eight fields in one fixed order. Any field
 * added must be written and read at the same position in both, or every later field reads shifted
 * bytes.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RoomGiftInfo implements Parcelable {

    @SerializedName("id")
    public int giftId;//礼物id
    @SerializedName("name")
    public String giftName;
    @SerializedName("imgPreview")
    public String imagePreview;
    @SerializedName("giftNum")
    public int giftNum;
    @SerializedName("androidEffect")
    public String androidEffect;
    @SerializedName("comboNum")
    public int comboNum;
    @SerializedName("price")
    public int price;
    @SerializedName("sendNum")
    public int sendNum;

    @Override
    public String toString() {
        // The labels use the JSON key names, so "id" and "name" here print giftId and giftName.
        return "RoomGiftInfo{" +
                "id=" + giftId +
                ", name='" + giftName + '\'' +
                ", imgPreview='" + imagePreview + '\'' +
                ", giftNum=" + giftNum +
                ", androidEffect='" + androidEffect + '\'' +
                ", comboNum=" + comboNum +
                ", price=" + price +
                ", sendNum=" + sendNum +
                '}';
    }

    public RoomGiftInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.giftId);
        dest.writeString(this.giftName);
        dest.writeString(this.imagePreview);
        dest.writeInt(this.giftNum);
        dest.writeString(this.androidEffect);
        dest.writeInt(this.comboNum);
        dest.writeInt(this.price);
        dest.writeInt(this.sendNum);
    }

    /**
     * The reads mirror writeToParcel, and a null string written there comes back as null.
     */
    protected RoomGiftInfo(Parcel in) {
        this.giftId = in.readInt();
        this.giftName = in.readString();
        this.imagePreview = in.readString();
        this.giftNum = in.readInt();
        this.androidEffect = in.readString();
        this.comboNum = in.readInt();
        this.price = in.readInt();
        this.sendNum = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name when unparceling, and createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<RoomGiftInfo> CREATOR = new Parcelable.Creator<RoomGiftInfo>() {
        @Override
        public RoomGiftInfo createFromParcel(Parcel source) {
            return new RoomGiftInfo(source);
        }

        @Override
        public RoomGiftInfo[] newArray(int size) {
            return new RoomGiftInfo[size];
        }
    };
}
