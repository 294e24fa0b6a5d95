/*
 * Binds a moment-notice row with the partner's avatar, the notice text read from the
 * CustomDynamicNotifyMessage, and two tap targets. The avatar reports the conversation's target
 * id. The text reports the message id, its send time and the text itself.
 */
package com.gj.rong.itembinder;

import android.view.View;

import androidx.annotation.NonNull;

import com.gj.rong.message.CustomDynamicNotifyMessage;

import io.rong.imlib.model.Message;

/** A notice about a moment: the avatar opens the user, the text the moment. */
public class RongDynamicNotifyItemBinder extends MessageBinder {
    public interface OnNotifyClickListener {
        void onUserClick(String userId);

        void onDynamicClick(long noticeId, long sendTime, String content);
    }

    private final OnNotifyClickListener listener;

    public RongDynamicNotifyItemBinder(OnNotifyClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Message message) {
        holder.avatar(userInfo == null ? null : userInfo.headPic);
        holder.tvStatus.setVisibility(View.GONE);
        // This binder must only receive CustomDynamicNotifyMessage content, since the cast is
        // unchecked.
        String content = ((CustomDynamicNotifyMessage) message.getContent()).getContent();
        holder.tvContent.setText(content);
        // Both click listeners are set again on each bind so that a recycled row reports the
        // message it now holds.
        holder.ivAvatar.setOnClickListener(v -> listener.onUserClick(message.getTargetId()));
        holder.tvContent.setOnClickListener(v -> listener.onDynamicClick(message.getMessageId(), message.getSentTime(), content));
    }
}
