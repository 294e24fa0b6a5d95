/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib), whose native core cannot load here.
 * Written from this app's callers: only the members they use.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM client with its local store: messages with ids, conversations with their latest message,
 * unread counts and drafts. Results come back on the main thread, as the SDK delivers them.
 * {@link IMServer} plays the RongCloud server: it checks tokens and pushes incoming messages.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;

    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    /**
     * The store lives only in memory: ids restart at 1, and all messages and conversations are
     * lost with the process, unlike the SDK's on-device database.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            DISCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(4, "Token incorrect."),
            SERVER_INVALID(5, "Server invalid."),
            CONN_USER_BLOCKED(6, "User blocked by admin");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    /**
     * Far fewer codes than the SDK's enum.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        NOT_CONNECTED(30001, "not connected"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        PARAMETER_ERROR(33003, "parameter error"),
        MESSAGE_NOT_FOUND(33004, "message not found");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Message types that can be received: each is decoded through its (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        INSTANCE.messageTypes.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /**
     * The listener is dropped, so no read receipt is ever delivered, unlike the SDK.
     */
    public static void setReadReceiptListener(ReadReceiptListener listener) {
    }

    /** Connects with the token the app's server issued; the IM server checks it. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        // Nothing goes over the network: the in-process IMServer decides reachability and the
        // token's user before the answer is posted to the main thread.
        INSTANCE.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        final boolean reachable = IMServer.getInstance().isReachable();
        final String userId = IMServer.getInstance().login(token);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!reachable) {
                    INSTANCE.changeStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                    callback.onError(ErrorCode.NOT_CONNECTED);
                } else if (userId == null) {
                    INSTANCE.changeStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    callback.onTokenIncorrect();
                } else {
                    INSTANCE.currentUserId = userId;
                    INSTANCE.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    callback.onSuccess(userId);
                }
            }
        });
        return INSTANCE;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    void changeStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    /** Decodes a pushed message through its registered type, stores it and hands it on. */
    void receive(Conversation.ConversationType type, String targetId, String senderId,
                 String objectName, byte[] data, long sentTime) {
        Class<? extends MessageContent> contentType = messageTypes.get(objectName);
        // Unregistered types are dropped without a trace, where the SDK still delivers them as
        // unknown-message content.
        if (contentType == null) {
            return;
        }
        MessageContent content;
        try {
            Constructor<? extends MessageContent> decoder = contentType.getConstructor(byte[].class);
            content = decoder.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            return;
        }
        Message message = store(type, targetId, senderId, Message.MessageDirection.RECEIVE, null,
                new Message.ReceivedStatus(0), content, sentTime);
        if (receiveMessageListener != null) {
            // left is always 0 here, since messages arrive one at a time; the SDK passes how many
            // more of a batch remain.
            receiveMessageListener.onReceived(message, 0);
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ":" + targetId;
    }

    private synchronized Message store(Conversation.ConversationType type, String targetId, String senderId,
                                       Message.MessageDirection direction, Message.SentStatus sentStatus,
                                       Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageId(nextMessageId++);
        message.setSenderUserId(senderId);
        message.setMessageDirection(direction);
        message.setSentStatus(sentStatus);
        message.setReceivedStatus(receivedStatus);
        message.setSentTime(sentTime);
        message.setReceivedTime(System.currentTimeMillis());
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        message.setObjectName(tag == null ? null : tag.value());
        if (tag != null && (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return message;
        }
        messages.add(message);
        Conversation conversation = conversationOf(type, targetId);
        conversation.setLatestMessage(content);
        conversation.setLatestMessageId(message.getMessageId());
        conversation.setSentTime(sentTime);
        conversation.setReceivedTime(message.getReceivedTime());
        conversation.setSenderUserId(senderId);
        if (direction == Message.MessageDirection.RECEIVE && !receivedStatus.isRead()
                && tag != null && tag.flag() == MessageTag.ISCOUNTED) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        return message;
    }

    private Conversation conversationOf(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) {
            conversation = Conversation.obtain(type, targetId, null);
            conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    private static <T> void deliver(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    public synchronized void getConversation(Conversation.ConversationType type, String targetId,
                                             ResultCallback<Conversation> callback) {
        deliver(callback, conversations.get(key(type, targetId)));
    }

    /**
     * Up to count conversations of the types whose last activity is before timeStamp (0: from the
     * newest), topped ones first, then the newest first.
     */
    public synchronized void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timeStamp,
                                                       int count, Conversation.ConversationType... types) {
        List<Conversation> page = new ArrayList<>();
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        for (Conversation conversation : conversations.values()) {
            if (wanted.contains(conversation.getConversationType())
                    && (timeStamp <= 0 || lastActivity(conversation) < timeStamp)) {
                page.add(conversation);
            }
        }
        Collections.sort(page, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(lastActivity(b), lastActivity(a)));
        deliver(callback, new ArrayList<>(page.subList(0, Math.min(count, page.size()))));
    }

    private static long lastActivity(Conversation conversation) {
        return Math.max(conversation.getSentTime(), conversation.getReceivedTime());
    }

    /** Drops the conversation from the list; its messages stay. */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId,
                                                ResultCallback<Boolean> callback) {
        deliver(callback, conversations.remove(key(type, targetId)) != null);
    }

    public synchronized void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                                  ResultCallback<Boolean> callback) {
        conversationOf(type, targetId).setTop(isTop);
        deliver(callback, true);
    }

    /** Deletes every message of the conversation; the conversation stays, empty and read. */
    public synchronized void clearMessages(Conversation.ConversationType type, String targetId,
                                           ResultCallback<Boolean> callback) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message message = it.next();
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                it.remove();
            }
        }
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setLatestMessage(null);
            conversation.setLatestMessageId(0);
            conversation.setUnreadMessageCount(0);
        }
        deliver(callback, true);
    }

    /** Up to count messages older than oldestMessageId (-1: from the newest), newest first. */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        List<Message> page = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
            Message message = messages.get(i);
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)
                    && (oldestMessageId < 0 || message.getMessageId() < oldestMessageId)) {
                page.add(message);
            }
        }
        deliver(callback, page);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId,
                                      Message.SentStatus sentStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        insertOutgoingMessage(type, targetId, sentStatus, content, System.currentTimeMillis(), callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId,
                                      Message.SentStatus sentStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message.ReceivedStatus read = new Message.ReceivedStatus(0);
        read.setRead();
        deliver(callback, store(type, targetId, currentUserId, Message.MessageDirection.SEND, sentStatus,
                read, content, sentTime));
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content,
                System.currentTimeMillis(), callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        deliver(callback, store(type, targetId, senderUserId, Message.MessageDirection.RECEIVE, null,
                receivedStatus, content, sentTime));
    }

    /** Sends through the IM server, which accepts it while connected. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final Message message = store(type, targetId, currentUserId, Message.MessageDirection.SEND,
                Message.SentStatus.SENDING, new Message.ReceivedStatus(1), content, System.currentTimeMillis());
        // The message never leaves the device: success only means the client is CONNECTED, and
        // pushContent and pushData are ignored, unlike the SDK, which transmits it to the server.
        final boolean accepted = status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        message.setSentStatus(accepted ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // onAttached comes in the same posted task as the result, while the SDK reports
                // the stored message before sending it.
                callback.onAttached(message);
                if (accepted) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        sendMessage(type, targetId, content, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                // Progress is reported once, at 100, just before success; no upload takes place,
                // unlike the SDK, which reports progress while the image is sent.
                callback.onProgress(message, 100);
                callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, ErrorCode errorCode) {
                callback.onError(message, errorCode);
            }
        });
    }

    public synchronized void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        List<Integer> ids = new ArrayList<>();
        for (int id : messageIds) {
            ids.add(id);
        }
        boolean deleted = false;
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getMessageId())) {
                it.remove();
                deleted = true;
            }
        }
        for (Conversation conversation : conversations.values()) {
            if (ids.contains(conversation.getLatestMessageId())) {
                Message latest = latestOf(conversation);
                conversation.setLatestMessage(latest == null ? null : latest.getContent());
                conversation.setLatestMessageId(latest == null ? 0 : latest.getMessageId());
            }
        }
        deliver(callback, deleted);
    }

    private Message latestOf(Conversation conversation) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.getConversationType() == conversation.getConversationType()
                    && message.getTargetId().equals(conversation.getTargetId())) {
                return message;
            }
        }
        return null;
    }

    private synchronized Message find(int messageId) {
        for (Message message : messages) {
            if (message.getMessageId() == messageId) {
                return message;
            }
        }
        return null;
    }

    public void setMessageSentStatus(Message message, ResultCallback<Boolean> callback) {
        Message stored = find(message.getMessageId());
        if (stored == null) {
            fail(callback, ErrorCode.MESSAGE_NOT_FOUND);
            return;
        }
        stored.setSentStatus(message.getSentStatus());
        deliver(callback, true);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus,
                                         ResultCallback<Boolean> callback) {
        Message stored = find(messageId);
        if (stored == null) {
            fail(callback, ErrorCode.MESSAGE_NOT_FOUND);
            return;
        }
        stored.setReceivedStatus(receivedStatus);
        deliver(callback, true);
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                                       ResultCallback<Boolean> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        for (Message message : messages) {
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                message.getReceivedStatus().setRead();
            }
        }
        deliver(callback, true);
    }

    /** Tells the user's other devices that the conversation was read up to timestamp. */
    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                           OperationCallback callback) {
        // Nothing reaches other devices, and a given callback always succeeds, unlike the SDK,
        // which sends the read state to the server.
        if (callback != null) {
            final OperationCallback done = callback;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    done.onSuccess();
                }
            });
        }
    }

    public synchronized void getTextMessageDraft(Conversation.ConversationType type, String targetId,
                                                 ResultCallback<String> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        deliver(callback, conversation == null ? null : conversation.getDraft());
    }

    public synchronized void saveTextMessageDraft(Conversation.ConversationType type, String targetId,
                                                  String content, ResultCallback<Boolean> callback) {
        conversationOf(type, targetId).setDraft(content);
        deliver(callback, true);
    }

    /** Forgets everything stored. */
    synchronized void clearStore() {
        messages.clear();
        conversations.clear();
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        currentUserId = null;
    }
}
