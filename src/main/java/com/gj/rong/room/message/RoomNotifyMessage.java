/*
 * Carries a Rong IM notice tagged MF:ChatNotice, built either locally through obtain or from JSON
 * bytes received from the SDK. encode converts [/uXXXX] emoji tokens in content to real characters
 * and serializes the object through JsonHelper into UTF-8. The byte constructor parses the JSON
 * back into a temporary instance and copies content and extra. A Parcel carries the same two
 * fields, extra first.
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

@MessageTag(value = "MF:ChatNotice", flag = 1)
public class RoomNotifyMessage extends MessageContent {
    public RoomNotifyExtra extra;
    public String content;

    public RoomNotifyMessage() {
    }

    /**
     * Places the given text in extra.content with messageType 0 and leaves the message's own
     * content null. For example, obtain("hi") yields content null and extra.content "hi".
     */
    public static RoomNotifyMessage obtain(String content){
        RoomNotifyExtra notifyExtra = new RoomNotifyExtra();
        notifyExtra.content = content;
        notifyExtra.messageType = 0;
        RoomNotifyMessage message = new RoomNotifyMessage();
        message.extra = notifyExtra;
        return message;
    }

    @Override
    public byte[] encode() {
        // Token conversion rewrites the field before serializing, so the JSON carries real
        // characters. For example, [/u263A] goes out as U+263A. A notice made by obtain has no
        // content of its own and goes out without one.
        if (content != null) {
            content = getEmotion(content);
        }
        String json = JsonHelper.getInstance().toJson(this);
        try {
            return json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getEmotion(String source) {
        // One to six hex digits are taken, so [/u41] becomes A and [/u1F600] becomes a surrogate
        // pair. A token with seven digits, or with none, does not match and stays in the text.
        String regex = "\\[/u([0-9A-Fa-f]{1,6})]";
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile(regex).matcher(source);
        while (m.find()) {
            // A code point beyond U+10FFFF stays as typed.
            int codePoint = Integer.parseInt(m.group(1), 16);
            // The text produced here is quoted, so a code point such as $ or backslash is inserted
            // literally instead of being read as a group reference.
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

    public RoomNotifyMessage(byte[] bytes) {
        try {
            String jsonStr = new String(bytes, "UTF-8");
            // If decoding throws, the stack trace is printed and both fields stay null.
            RoomNotifyMessage notifyMessage = JsonHelper.getInstance().fromJson(jsonStr, RoomNotifyMessage.class);
            this.content = notifyMessage.content;
            this.extra = notifyMessage.extra;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    protected RoomNotifyMessage(Parcel in) {
        this.extra = in.readParcelable(RoomNotifyExtra.class.getClassLoader());
        this.content = in.readString();
    }

    public static final Parcelable.Creator<RoomNotifyMessage> CREATOR = new Parcelable.Creator<RoomNotifyMessage>() {
        @Override
        public RoomNotifyMessage createFromParcel(Parcel source) {
            return new RoomNotifyMessage(source);
        }

        @Override
        public RoomNotifyMessage[] newArray(int size) {
            return new RoomNotifyMessage[size];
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
