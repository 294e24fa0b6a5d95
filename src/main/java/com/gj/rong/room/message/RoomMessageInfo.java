/*
 * Describes one chat message parsed from JSON and sendable through an Android Parcel, with a list
 * of MessageJumpInfo entries nested inside. getDisplayContent turns the raw content into display
 * text by passing it through RoomTextHelper.helper with the "<at>" argument and then through
 * EmojiParser.parse. The Parcel constructor reads the fields back in the same order that
 * writeToParcel writes them.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.gj.rong.emoji.EmojiParser;
import com.gj.rong.message.MessageJumpInfo;
import com.gj.rong.room.util.RoomTextHelper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomMessageInfo implements Parcelable {

    @SerializedName("msgId")
    public int msgId;
    @SerializedName("messageType")
    public int messageType;
    @SerializedName("content")
    public String content;
    @SerializedName("imageUri")
    public String imageUri;
    @SerializedName("isGif")
    public int isGif;
    @SerializedName("jumps")
    public List<MessageJumpInfo> jumps;
    @SerializedName("mfCoin")
    public long mfCoin;
    @SerializedName("contentType")
    public String contentType;

    public RoomMessageInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msgId);
        dest.writeInt(this.messageType);
        dest.writeString(this.content);
        dest.writeString(this.imageUri);
        dest.writeInt(this.isGif);
        // writeTypedList records a -1 length for a null list, and createTypedArrayList turns that
        // back into null rather than an empty list. Each element is written with MessageJumpInfo's
        // own writeToParcel.
        dest.writeTypedList(this.jumps);
        dest.writeLong(this.mfCoin);
        dest.writeString(this.contentType);
    }

    public CharSequence getDisplayContent() {
        // A null content returns null without calling either helper, while an empty string still
        // goes through both.
        if (null != content) {
            String temp = RoomTextHelper.helper.apply(content, "<at>");
            return EmojiParser.parse(temp);
        }
        return null;
    }

    protected RoomMessageInfo(Parcel in) {
        this.msgId = in.readInt();
        this.messageType = in.readInt();
        this.content = in.readString();
        this.imageUri = in.readString();
        this.isGif = in.readInt();
        this.jumps = in.createTypedArrayList(MessageJumpInfo.CREATOR);
        this.mfCoin = in.readLong();
        this.contentType = in.readString();
    }

    public static final Creator<RoomMessageInfo> CREATOR = new Creator<RoomMessageInfo>() {
        @Override
        public RoomMessageInfo createFromParcel(Parcel source) {
            return new RoomMessageInfo(source);
        }

        @Override
        public RoomMessageInfo[] newArray(int size) {
            return new RoomMessageInfo[size];
        }
    };
}
