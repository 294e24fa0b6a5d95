/*
 * Holds a compact user profile parsed from JSON and sendable through an Android Parcel. fromConfig
 * builds one from the UserInfoConfig singleton plus an owner flag. The three-argument constructor
 * sets only uid, nickname and headPic. isIncomplete tells whether the two identifying fields are
 * present.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gj.basemodule.model.UserInfoConfig;
import com.google.gson.annotations.SerializedName;

public class SimpleUserInfo implements Parcelable {
    @SerializedName("uid")
    public String uid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("headPic")
    public String headPic;
    @SerializedName("sex")
    public int sex;
    @SerializedName("age")
    public int age;
    @SerializedName("isOwner")
    public boolean isOwner;

    public SimpleUserInfo() {
    }

    /**
     * sex and age stay 0, and isOwner stays false.
     */
    public SimpleUserInfo(String uid, String nickname, String headPic) {
        this.uid = uid;
        this.nickname = nickname;
        this.headPic = headPic;
    }

    /**
     * Every profile field is read from UserInfoConfig.getInstance(). The config argument itself is
     * not read, so only isOwner depends on what the caller passes.
     */
    public static SimpleUserInfo fromConfig(UserInfoConfig config, boolean isOwner) {
        SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
        simpleUserInfo.age = UserInfoConfig.getInstance().getAge();
        simpleUserInfo.headPic = UserInfoConfig.getInstance().headPic;
        simpleUserInfo.nickname = UserInfoConfig.getInstance().nickname;
        simpleUserInfo.sex = UserInfoConfig.getInstance().sex;
        simpleUserInfo.uid = UserInfoConfig.getInstance().id;
        simpleUserInfo.isOwner = isOwner;
        return simpleUserInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.headPic);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        // The boolean goes out as one byte, 1 or 0, and the Parcel constructor treats any non-zero
        // byte as true.
        dest.writeByte(this.isOwner ? (byte) 1 : (byte) 0);
    }

    protected SimpleUserInfo(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.headPic = in.readString();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.isOwner = in.readByte() != 0;
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, which reads the six fields
     * in writeToParcel's order.
     */
    public static final Creator<SimpleUserInfo> CREATOR = new Creator<SimpleUserInfo>() {
        @Override
        public SimpleUserInfo createFromParcel(Parcel source) {
            return new SimpleUserInfo(source);
        }

        @Override
        public SimpleUserInfo[] newArray(int size) {
            return new SimpleUserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "SimpleUserInfo{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headPic='" + headPic + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", isOwner=" + isOwner +
                '}';
    }

    //用户信息为空或为空字符串
    public boolean isIncomplete() {
        // TextUtils.isEmpty is true for null or a zero-length string, so a uid made only of spaces
        // counts as present. headPic, sex and age are not checked.
        return TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickname);
    }
}
