/*
 * Room message content for the io.rong.imlib library, tagged MF:ChatMsg and sent as JSON of the
 * whole object via JsonHelper. Sending calls encode, which first rewrites [/uXXXX] codes in
 * content into real characters. Receiving goes through the byte[] constructor, which parses a
 * temporary instance and copies its four fields. getConversationShow and the type checks read the
 * nested RoomCustomExtra to build a one-line preview, and obtainGiftMsg builds an outgoing gift
 * message.
 */
package com.gj.rong.room.message;

import android.graphics.Color;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.room.manager.RoomInfoManager;
import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.zenlemex.core.util.JsonHelper;

@MessageTag(value = "MF:ChatMsg", flag = 3)
public class RoomCustomerMessage extends MessageContent {


    /**
     * Overwrites content before serializing, so the object keeps the converted text afterwards.
     * content must be non-null, because getEmotion passes it straight to Pattern.matcher.
     */
    @Override
    public byte[] encode() {
        //处理emoji表情
        content = getEmotion(content);
        //转换为JSON字符串
        String jsonStr = JsonHelper.getInstance().toJson(this);
        // UTF-8 is supported on every Java platform, so the catch below and the null return are
        // not reached in practice.
        try {
            return jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    //[/u1f604]  格式转换
    protected String getEmotion(String content) {
        // Group 1 captures one to six hex digits. For example, "hi[/u1f604]" gives 1f604, which is
        // 128516. Because that is above 0xFFFF, toChars returns a two-char surrogate pair.
        Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]{1,6})]");
        Matcher matcher = pattern.matcher(content);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // A code point beyond U+10FFFF stays as typed.
            int codePoint = Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement is needed because a decoded char can itself be $ or \. For example,
            // [/u24] decodes to $, which unquoted would be read as a group reference and throw.
            // "$0" re-inserts the whole match.
            matcher.appendReplacement(sb, Character.isValidCodePoint(codePoint)
                    ? Matcher.quoteReplacement(new String(Character.toChars(codePoint))) : "$0");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    @SerializedName("extra")
    protected RoomCustomExtra extra;
    /**
     * 消息内容
     */
    protected String content;

    /**
     * 发送者Id
     */
    @SerializedName("fromUserId")
    public String fromUserId;

    /**
     * 群组Id
     */
    @SerializedName("toGroupId")
    public String toGroupId;

    public RoomCustomerMessage() {
        super();
    }

    public RoomCustomExtra getExtra() {
        return extra;
    }

    public String getContent() {
        return content;
    }

    /**
     * Requires non-null extra and extra.user, and also extra.msgInfo for plain text, because they
     * are dereferenced without checks.
     */
    public CharSequence getConversationShow(String roomId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The prefix is built as its own SpannableString, so the red span covers only those
        // characters and later appended text stays uncolored.
        if (RoomInfoManager.getInstance().hasAtMe(roomId)) {
            SpannableString spannableString = new SpannableString("[有人@我]");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FA5644")), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(spannableString);
        }

        // Own messages, found by matching the sender uid to the logged-in id, get no nickname
        // prefix. For example, a gift named Rose from a sender nicknamed abc previews as
        // abc：送出[Rose].
        if (TextUtils.equals(UserInfoConfig.getInstance().id, extra.user.uid)) {
            if (isGiftMsg()) {
                ssb.append("送出[" + getGiftName() + "]");
            } else if (isImageMsg()) {
                ssb.append("[图片]");
            } else {
                ssb.append(extra.msgInfo.getDisplayContent());
            }

        } else {
            if (isGiftMsg()) {
                ssb.append(extra.user.nickname + "：" + "送出[" + getGiftName() + "]");
            } else if (isImageMsg()) {
                ssb.append(extra.user.nickname + "：" + "[图片]");
            } else {
                ssb.append(extra.user.nickname + "：").append(extra.msgInfo.getDisplayContent());
            }


        }
        return ssb;
    }

    /**
     * Both ImgMsg and EmoMsg content types count as images. A missing extra or msgInfo gives
     * false.
     */
    private boolean isImageMsg() {
        return extra != null && extra.msgInfo != null && ("ImgMsg".equals(extra.msgInfo.contentType) || "EmoMsg".equals(extra.msgInfo.contentType));
    }

    /**
     * True only for TxtMsg with at least one jumps entry. A null or empty jumps list gives false.
     */
    public boolean isAtMsg() {
        return extra != null && extra.msgInfo != null && ("TxtMsg".equals(extra.msgInfo.contentType)
                && extra.msgInfo.jumps != null && extra.msgInfo.jumps.size() > 0);
    }

    /**
     * Returns "" when there is no gift, so a preview shows 送出[] rather than the text null.
     */
    public String getGiftName() {
        if (extra != null && extra.gift != null) {
            return extra.gift.giftName;
        }
        return "";
    }

    /**
     * 是否是礼物消息
     */
    public boolean isGiftMsg() {
        // Needs both messageType 3 and a gift. obtainGiftMsg sets type 3, so its messages pass
        // whenever a non-null giftInfo was passed in.
        return extra != null && extra.msgInfo != null && extra.msgInfo.messageType == 3 && extra.gift != null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order extra, content, fromUserId, toGroupId must match the Parcel constructor below, or
     * every value read back shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.content);
        dest.writeString(this.fromUserId);
        dest.writeString(this.toGroupId);
    }

    protected RoomCustomerMessage(Parcel in) {
        this.extra = in.readParcelable(RoomCustomExtra.class.getClassLoader());
        this.content = in.readString();
        this.fromUserId = in.readString();
        this.toGroupId = in.readString();
    }

    /**
     * Decodes the bytes as UTF-8 JSON into a throwaway instance, then copies its four fields,
     * since a constructor cannot adopt the Gson result.
     */
    public RoomCustomerMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            RoomCustomerMessage message = JsonHelper.getInstance().fromJson(jsonStr, RoomCustomerMessage.class);
            this.content = message.content;
            this.extra = message.extra;
            this.fromUserId = message.fromUserId;
            this.toGroupId = message.toGroupId;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

    public static final Creator<RoomCustomerMessage> CREATOR = new Creator<RoomCustomerMessage>() {
        @Override
        public RoomCustomerMessage createFromParcel(Parcel source) {
            return new RoomCustomerMessage(source);
        }

        @Override
        public RoomCustomerMessage[] newArray(int size) {
            return new RoomCustomerMessage[size];
        }
    };

    @Override
    public String toString() {


        return "RoomCustomerMessage{" +
                "extra=" + extra +
                ", content='" + content + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", toGroupId='" + toGroupId + '\'' +
                '}';
    }


    /**
     * @param roomId   房间Id
     * @param giftInfo 礼物信息
     * @param me       自己的信息
     * @param he       送给他的信息
     * @return 礼物消息
     */
    public static RoomCustomerMessage obtainGiftMsg(String roomId, RoomGiftInfo giftInfo, SimpleUserInfo me, SimpleUserInfo he) {
        // Empty content keeps encode's emoji pass from getting null. The sender id comes from
        // UserInfoConfig while the sender profile is the caller's me argument. toUser is
        // @Nullable, so he may be null.
        RoomCustomerMessage customerMessage = new RoomCustomerMessage();
        customerMessage.fromUserId = UserInfoConfig.getInstance().id;
        customerMessage.toGroupId = roomId;
        customerMessage.content = "";
        RoomCustomExtra extra = new RoomCustomExtra();
        RoomMessageInfo messageInfo = new RoomMessageInfo();
        messageInfo.messageType = 3;
        extra.user = me;
        extra.msgInfo = messageInfo;
        extra.gift = giftInfo;
        extra.toUser = he;
        customerMessage.extra = extra;
        return customerMessage;
    }


}
