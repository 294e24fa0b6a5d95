/*
 * Searches a conversation's history for one message by the id in its CustomerMessage extra. It
 * asks the IM client for one page at a time and calls itself with the last message of each page as
 * the next anchor. The single callback gets the match, or null when a short page shows the history
 * is exhausted or when the IM call fails.
 */
package com.gj.rong.data;

import com.gj.rong.message.CustomerMessage;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Finds a message of a conversation by the server's message id (its extra's msgInfo). */
public class MessageQuery {
    /**
     * A singleton with no state; each search carries its state in its arguments.
     */
    private static final MessageQuery INSTANCE = new MessageQuery();

    public interface OnMessageFound {
        void onFound(Message message);
    }

    public static MessageQuery getInstance() {
        return INSTANCE;
    }

    /**
     * Looks through the history, pageSize messages at a time, from anchorId down; hands on the
     * message whose server id is msgUid, or null when none is.
     */
    public void queryMessages(Conversation conversation, int anchorId, String msgUid, int pageSize,
                              OnMessageFound callback) {
        RongIMClient.getInstance().getHistoryMessages(conversation.getConversationType(),
                conversation.getTargetId(), anchorId, pageSize, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> page) {
                        // Only CustomerMessage contents that have an extra and a msgInfo are
                        // compared; other messages are passed over.
                        for (Message message : page) {
                            if (message.getContent() instanceof CustomerMessage
                                    && ((CustomerMessage) message.getContent()).getExtra() != null
                                    && ((CustomerMessage) message.getContent()).getExtra().msgInfo != null
                                    && msgUid.equals(((CustomerMessage) message.getContent()).getExtra().msgInfo.msgId)) {
                                callback.onFound(message);
                                // Stops at the first match, so the callback runs once.
                                return;
                            }
                        }
                        // A page shorter than pageSize is the last one. With pageSize 20 and 45
                        // older messages, pages of 20, 20 and 5 are read, and the page of 5 ends
                        // the search.
                        if (page.size() < pageSize) {
                            callback.onFound(null);
                        } else {
                            // The last message of the page becomes the next anchor, so the next
                            // page continues below it.
                            queryMessages(conversation, page.get(page.size() - 1).getMessageId(), msgUid, pageSize, callback);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // An IM failure is reported the same way as no match, so the callback
                        // cannot tell the two apart.
                        callback.onFound(null);
                    }
                });
    }
}
