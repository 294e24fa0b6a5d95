/*
 * Carries a Rong IM notice tagged MF:ChatCommonNotice with a RoomNotifyExtra and a text body.
 * encode first rewrites emoji tokens in content to real characters, then serializes the whole
 * object through JsonHelper into UTF-8 bytes. The byte constructor reverses this by parsing the
 * JSON into a temporary instance and copying its two fields. Parcel transfer writes extra, then
 * content.
 */
package com.gj.rong.room.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.zenlemex.core.util.JsonHelper;

@MessageTag(value = "MF:ChatCommonNotice", flag = 16)
public class RoomHideMessage extends MessageContent {
    public RoomNotifyExtra extra;
    public String content;

    public RoomHideMessage() {
    }

    @Override
    public byte[] encode() {
        // encode overwrites the field itself, so after a call the object holds the converted text
        // rather than the tokens.
        content = getEmotion(content);
        String json = JsonHelper.getInstance().toJson(this);
        try {
            // Java requires every runtime to support UTF-8, so the catch and its null return are
            // not expected to run.
            return json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getEmotion(String source) {
        // Matches "[/u" followed by one to six hex digits and "]". For example, [/u1F600] gives
        // code point 0x1F600, which Character.toChars turns into a two-char surrogate pair.
        String regex = "\\[/u([0-9A-Fa-f]{1,6})]";
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile(regex).matcher(source);
        while (m.find()) {
            // A code point beyond U+10FFFF stays as typed.
            int codePoint = Integer.parseInt(m.group(1), 16);
            // quoteReplacement is needed because appendReplacement treats $ and backslash as group
            // syntax. [/u24] yields $, which would otherwise throw.
            m.appendReplacement(sb, Character.isValidCodePoint(codePoint)
                    ? Matcher.quoteReplacement(new String(Character.toChars(codePoint))) : "$0");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.content);
    }

    public RoomHideMessage(byte[] bytes) {
        try {
            String jsonStr = new String(bytes, "UTF-8");
            RoomHideMessage notifyMessage = JsonHelper.getInstance().fromJson(jsonStr, RoomHideMessage.class);
            this.content = notifyMessage.content;
            this.extra = notifyMessage.extra;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    protected RoomHideMessage(Parcel in) {
        this.extra = in.readParcelable(RoomNotifyExtra.class.getClassLoader());
        this.content = in.readString();
    }

    public static final Parcelable.Creator<RoomHideMessage> CREATOR = new Parcelable.Creator<RoomHideMessage>() {
        @Override
        public RoomHideMessage createFromParcel(Parcel source) {
            return new RoomHideMessage(source);
        }

        @Override
        public RoomHideMessage[] newArray(int size) {
            return new RoomHideMessage[size];
        }
    };

    @Override
    public String toString() {
        return "RoomNotifyMessage{" +
                "extra=" + extra +
                ", content='" + content + '\'' +
                '}';
    }
}
