/*
 * Parcelable holder for a mount: an id, a name, an action and four platform-specific strings
 * (iosMount, androidMount, iosSvgaMount, androidSvgaMount). Gson fills them from the same-named
 * keys, and code reads them through the getters and setters. writeToParcel and the Parcel
 * constructor move all seven strings in one fixed order, and CREATOR is the hook Android calls to
 * rebuild an instance. Any of the strings may be null, because Parcel.writeString and readString
 * carry null through unchanged.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MountData implements Parcelable {
    @SerializedName("mountId")
    private String mountId;
    @SerializedName("mountName")
    private String mountName;
    @SerializedName("mountAction")
    private String mountAction;
    @SerializedName("iosMount")
    private String iosMount;
    @SerializedName("androidMount")
    private String androidMount;
    @SerializedName("iosSvgaMount")
    private String iosSvgaMount;
    @SerializedName("androidSvgaMount")
    private String androidSvgaMount;

    public String getMountId() {
        return mountId;
    }

    public void setMountId(String mountId) {
        this.mountId = mountId;
    }

    public String getMountName() {
        return mountName;
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }

    public String getMountAction() {
        return mountAction;
    }

    public void setMountAction(String mountAction) {
        this.mountAction = mountAction;
    }

    public String getIosMount() {
        return iosMount;
    }

    public void setIosMount(String iosMount) {
        this.iosMount = iosMount;
    }

    public String getAndroidMount() {
        return androidMount;
    }

    public void setAndroidMount(String androidMount) {
        this.androidMount = androidMount;
    }

    public String getIosSvgaMount() {
        return iosSvgaMount;
    }

    public void setIosSvgaMount(String iosSvgaMount) {
        this.iosSvgaMount = iosSvgaMount;
    }

    public String getAndroidSvgaMount() {
        return androidSvgaMount;
    }

    public void setAndroidSvgaMount(String androidSvgaMount) {
        this.androidSvgaMount = androidSvgaMount;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is mountId, mountName, mountAction, then the iOS and Android strings, plain before
     * SVGA. The Parcel constructor reads in exactly this order, so a new field must be added at
     * the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mountId);
        dest.writeString(this.mountName);
        dest.writeString(this.mountAction);
        dest.writeString(this.iosMount);
        dest.writeString(this.androidMount);
        dest.writeString(this.iosSvgaMount);
        dest.writeString(this.androidSvgaMount);
    }

    public MountData() {
    }

    /**
     * Reads back in the same sequence writeToParcel used. A mismatch would silently shift every
     * later value into the wrong field.
     */
    protected MountData(Parcel in) {
        this.mountId = in.readString();
        this.mountName = in.readString();
        this.mountAction = in.readString();
        this.iosMount = in.readString();
        this.androidMount = in.readString();
        this.iosSvgaMount = in.readString();
        this.androidSvgaMount = in.readString();
    }

    /**
     * Android finds this static field by name to recreate MountData from a Parcel. newArray
     * allocates only an empty array.
     */
    public static final Parcelable.Creator<MountData> CREATOR = new Parcelable.Creator<MountData>() {
        @Override
        public MountData createFromParcel(Parcel source) {
            return new MountData(source);
        }

        @Override
        public MountData[] newArray(int size) {
            return new MountData[size];
        }
    };
}
