/*
 * Two helpers for RongIM messages. One builds a new Message carrying the given one's target,
 * content, ids, direction, statuses, times and object name. The other writes a message's sent
 * status to the IM store and, once that call succeeds, posts an UpdateMessageEvent on EventBus.
 */
package com.gj.rong.utils;

import com.gj.rong.event.UpdateMessageEvent;

import org.greenrobot.eventbus.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** Helpers for IM messages. */
public class MessageUtils {
    /** A copy of the message that can be changed without touching the stored one. */
    public static Message copyMessage(Message message) {
        Message copy = Message.obtain(message.getTargetId(), message.getConversationType(), message.getContent());
        copy.setMessageId(message.getMessageId());
        copy.setSenderUserId(message.getSenderUserId());
        copy.setMessageDirection(message.getMessageDirection());
        copy.setSentStatus(message.getSentStatus());
        copy.setReceivedStatus(message.getReceivedStatus());
        copy.setSentTime(message.getSentTime());
        copy.setReceivedTime(message.getReceivedTime());
        copy.setObjectName(message.getObjectName());
        return copy;
    }

    /** Writes the message's send status to the IM store, then tells the screen. */
    public static void updateMessage(final Message message) {
        RongIMClient.getInstance().setMessageSentStatus(message, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                // Posted on any success, whatever the Boolean holds, and carries the very message
                // object that was written.
                EventBus.getDefault().post(new UpdateMessageEvent(message));
            }

            // On failure nothing is posted, so the screen keeps the status it had.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
