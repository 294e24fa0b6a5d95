/*
 * Binds a received message row: the partner's avatar, the content through Holder.content, no
 * status, and a long-press menu handed to the listener from the constructor.
 */
package com.gj.rong.itembinder;

import android.view.View;

import androidx.annotation.NonNull;

import com.gj.rong.R;

import java.util.Arrays;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import tv.zenlemex.core.util.CommonUtils;

/** A received message: the partner's avatar and the content; long press for copy and delete. */
public class TextItemBinder extends MessageBinder {
    private final OnMoreListener more;

    public TextItemBinder(OnMoreListener more) {
        this.more = more;
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Message message) {
        holder.avatar(userInfo == null ? null : userInfo.headPic);
        holder.content(message);
        holder.tvStatus.setVisibility(View.GONE);
        // Only a TextMessage can be copied. Customer messages that carry text still get delete
        // alone, and showCopy is false for them.
        boolean text = message.getContent() instanceof TextMessage;
        bindMore(holder, message, more, text ? Arrays.asList(CommonUtils.getString(R.string.im_copy),
                CommonUtils.getString(R.string.im_delete)) : Arrays.asList(CommonUtils.getString(R.string.im_delete)), text);
    }
}
