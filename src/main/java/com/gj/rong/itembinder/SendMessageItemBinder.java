/*
 * Binds the user's own messages. The row is mirrored right to left and shows the user's avatar,
 * the message through Holder.content, and a status label. The label is hidden once the message is
 * sent, shows the resend text after a failure, and shows an ellipsis in any other state. The
 * long-press menu offers copy and delete for text, and delete alone for anything else.
 */
package com.gj.rong.itembinder;

import android.view.View;

import androidx.annotation.NonNull;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.R;

import java.util.Arrays;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import tv.zenlemex.core.util.CommonUtils;

/** The user's own message with its send status; a tap on a failed one resends it. */
public class SendMessageItemBinder extends MessageBinder {
    public interface OnMessageClickListener {
        void onMessageClick(Message message);
    }

    private final OnMessageClickListener click;
    private final OnMoreListener more;

    public SendMessageItemBinder(OnMessageClickListener click, OnMoreListener more) {
        this.click = click;
        this.more = more;
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Message message) {
        // the user's own row stands on the end side: avatar at the end, the content and status toward it
        holder.itemView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        holder.avatar(UserInfoConfig.getInstance().headPic);
        holder.content(message);
        Message.SentStatus status = message.getSentStatus();
        // Every state other than SENT shows the label; for example FAILED reads as the resend text
        // and any other state as the ellipsis.
        holder.tvStatus.setVisibility(status == Message.SentStatus.SENT ? View.GONE : View.VISIBLE);
        holder.tvStatus.setText(status == Message.SentStatus.FAILED ? CommonUtils.getString(R.string.im_resend) : "…");
        holder.tvStatus.setOnClickListener(v -> {
            // The status is read again at tap time instead of being captured at bind, because the
            // message's state can change after the row was bound.
            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                click.onMessageClick(message);
            }
        });
        // showCopy is true only for text, which matches the list whose first title is copy.
        boolean text = message.getContent() instanceof TextMessage;
        bindMore(holder, message, more, text ? Arrays.asList(CommonUtils.getString(R.string.im_copy),
                CommonUtils.getString(R.string.im_delete)) : Arrays.asList(CommonUtils.getString(R.string.im_delete)), text);
    }
}
