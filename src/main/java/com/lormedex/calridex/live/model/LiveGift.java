/*
 * Holds one gift's fields as read from JSON and lets the gift cross a Parcel, for example inside
 * an Intent or a Bundle.
 */
package com.lormedex.calridex.live.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A gift of the gift panel (Gson model). */
public class LiveGift implements Parcelable {
    public String id;
    public String name;
    public String imgPreview;
    public int price;
    /** Rich text shown as a toast when the gift is picked. */
    public String description;

    public LiveGift() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, imgPreview, price, description. A
     * new field must be added to both methods at the same place.
     */
    protected LiveGift(Parcel in) {
        id = in.readString();
        name = in.readString();
        imgPreview = in.readString();
        price = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imgPreview);
        dest.writeInt(price);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Parcel looks this object up to rebuild a LiveGift, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<LiveGift> CREATOR = new Creator<LiveGift>() {
        @Override
        public LiveGift createFromParcel(Parcel in) {
            return new LiveGift(in);
        }

        @Override
        public LiveGift[] newArray(int size) {
            return new LiveGift[size];
        }
    };
}
