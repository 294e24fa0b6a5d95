/*
 * Room text message that mentions other users, tagged MF:ChatMentionMsg. It inherits encoding,
 * previews and the type checks from RoomCustomerMessage. obtain builds an outgoing instance from
 * the logged-in user's profile in UserInfoConfig. The byte[] constructor rebuilds an incoming one
 * by parsing JSON into this subclass and copying four fields, and the Parcel pair handles
 * in-process transfer.
 */
package com.gj.rong.room.message;

import android.os.Parcel;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.room.manager.RoomInfoManager;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import tv.zenlemex.core.util.JsonHelper;

/**
 * @描述 关键字@ 消息
 */
@MessageTag(value = "MF:ChatMentionMsg", flag = 3)
public class RoomCustomerAtMessage extends RoomCustomerMessage {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes extra, then content, the same order the Parcel constructor reads, so the two must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.content);
    }

    public RoomCustomerAtMessage() {
        super();
    }

    /**
     * Mirrors writeToParcel: extra first, then content.
     */
    protected RoomCustomerAtMessage(Parcel in) {
        this.extra = in.readParcelable(RoomCustomExtra.class.getClassLoader());
        this.content = in.readString();
    }

    /**
     * Parsing targets RoomCustomerAtMessage so Gson builds this subclass and fills its inherited
     * fields. The four values are then copied into this instance, because a constructor cannot
     * replace itself with the parsed object.
     */
    public RoomCustomerAtMessage(byte[] data) {
        super();
        try {
            String jsonStr = new String(data, "UTF-8");
            RoomCustomerAtMessage message = JsonHelper.getInstance().fromJson(jsonStr, RoomCustomerAtMessage.class);
            this.content = message.content;
            this.extra = message.extra;
            this.fromUserId = message.fromUserId;
            this.toGroupId = message.toGroupId;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Android uses this CREATOR to rebuild the subclass from a Parcel, so unmarshalling yields
     * RoomCustomerAtMessage, not the base type.
     */
    public static final Creator<RoomCustomerAtMessage> CREATOR = new Creator<RoomCustomerAtMessage>() {
        @Override
        public RoomCustomerAtMessage createFromParcel(Parcel source) {
            return new RoomCustomerAtMessage(source);
        }

        @Override
        public RoomCustomerAtMessage[] newArray(int size) {
            return new RoomCustomerAtMessage[size];
        }
    };

    /**
     * Stores content both at the top level and in msgInfo with contentType TxtMsg, so previews
     * take the text branch. gift and toUser stay null.
     */
    public static RoomCustomerAtMessage obtain(String content, boolean isOwner, String roomId) {
        RoomCustomerAtMessage customerAtMessage = new RoomCustomerAtMessage();
        customerAtMessage.fromUserId = UserInfoConfig.getInstance().id;
        customerAtMessage.toGroupId = roomId;
        customerAtMessage.content = content;
        RoomCustomExtra extra = new RoomCustomExtra();
        SimpleUserInfo userInfo = new SimpleUserInfo();
        userInfo.age = UserInfoConfig.getInstance().getAge();
        userInfo.headPic = UserInfoConfig.getInstance().headPic;
        userInfo.nickname = UserInfoConfig.getInstance().nickname;
        userInfo.sex = UserInfoConfig.getInstance().sex;
        userInfo.uid = UserInfoConfig.getInstance().id;
        // The owner flag on the profile comes from RoomInfoManager for roomId, not from the
        // isOwner argument. The argument is used only for messageType on the next lines.
        userInfo.isOwner = RoomInfoManager.getInstance().isOwner(roomId);
        RoomMessageInfo messageInfo = new RoomMessageInfo();
        messageInfo.content = content;
        messageInfo.contentType = "TxtMsg";
        // isOwner true gives messageType 2 and false gives 1. Neither value is 3, so isGiftMsg
        // returns false for these messages.
        messageInfo.messageType = isOwner ? 2 : 1;
        extra.user = userInfo;
        extra.msgInfo = messageInfo;
        customerAtMessage.extra = extra;

        return customerAtMessage;
    }

}
