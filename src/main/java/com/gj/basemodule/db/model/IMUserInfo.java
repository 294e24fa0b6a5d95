/*
 * Room entity for a chat partner, keyed by uid, which can also be passed between components as a
 * Parcelable. merge() folds a newer copy into a stored one field by field, and writeToParcel and
 * the Parcel constructor must stay in step with each other.
 */
package com.gj.basemodule.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A chat partner as the app keeps it locally. */
@Entity(tableName = "im_user_info")
public class IMUserInfo implements Parcelable {
    @PrimaryKey
    @NonNull
    public String uid = "";
    public String nickname;
    public String headPic;
    /** 1 the system account, 2 a user that can be called and sent gifts. */
    public int systemId;
    public int age;
    public String sex;
    public boolean attentionTogether;
    /** The entry is out of date: it is fetched from the server again. */
    public boolean expired;

    public IMUserInfo() {
    }

    /** Takes the fields other has and returns this. */
    public IMUserInfo merge(IMUserInfo other) {
        if (other.nickname != null) {
            nickname = other.nickname;
        }
        if (other.headPic != null) {
            headPic = other.headPic;
        }
        if (other.sex != null) {
            sex = other.sex;
        }
        if (other.systemId != 0) {
            systemId = other.systemId;
        }
        if (other.age != 0) {
            age = other.age;
        }
        attentionTogether = other.attentionTogether;
        expired = other.expired;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, because a parcel is read back
        // by position; each boolean is written as one byte.
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(headPic);
        dest.writeInt(systemId);
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeByte(attentionTogether ? (byte) 1 : (byte) 0);
        dest.writeByte(expired ? (byte) 1 : (byte) 0);
    }

    protected IMUserInfo(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        headPic = in.readString();
        systemId = in.readInt();
        age = in.readInt();
        sex = in.readString();
        attentionTogether = in.readByte() != 0;
        expired = in.readByte() != 0;
    }

    public static final Creator<IMUserInfo> CREATOR = new Creator<IMUserInfo>() {
        @Override
        public IMUserInfo createFromParcel(Parcel source) {
            return new IMUserInfo(source);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };
}
