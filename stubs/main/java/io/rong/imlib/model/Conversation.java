/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib), whose native core cannot load here.
 * Written from this app's callers: only the members they use.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A conversation as the store keeps it: its latest message, unread count, draft and times. */
public class Conversation implements Parcelable {
    /**
     * This stub's ConversationType stops at SYSTEM, while the SDK's enum goes on with further
     * types such as APP_PUBLIC_SERVICE, PUBLIC_SERVICE and PUSH_SERVICE.
     */
    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private String draft;
    private long sentTime;
    private long receivedTime;
    private String senderUserId;
    private String senderUserName;
    private int unreadMessageCount;
    private boolean isTop;
    private MessageContent latestMessage;
    private int latestMessageId;

    public Conversation() {
    }

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        conversation.conversationTitle = title;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
        dest.writeString(targetId);
        dest.writeString(conversationTitle);
        dest.writeString(draft);
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeString(senderUserId);
        dest.writeString(senderUserName);
        dest.writeInt(unreadMessageCount);
        dest.writeByte(isTop ? (byte) 1 : (byte) 0);
        dest.writeParcelable(latestMessage, flags);
        dest.writeInt(latestMessageId);
    }

    protected Conversation(Parcel in) {
        int type = in.readInt();
        conversationType = type == -1 ? null : ConversationType.values()[type];
        targetId = in.readString();
        conversationTitle = in.readString();
        draft = in.readString();
        sentTime = in.readLong();
        receivedTime = in.readLong();
        senderUserId = in.readString();
        senderUserName = in.readString();
        unreadMessageCount = in.readInt();
        isTop = in.readByte() != 0;
        latestMessage = in.readParcelable(MessageContent.class.getClassLoader());
        latestMessageId = in.readInt();
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
