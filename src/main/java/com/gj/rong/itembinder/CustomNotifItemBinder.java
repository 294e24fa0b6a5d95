/*
 * Binds a notice row by hiding the avatar and the status, since a notice has neither, and showing
 * only the text that contentOf gives.
 */
package com.gj.rong.itembinder;

import android.view.View;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Message;

/** A notice in the conversation: its text alone. */
public class CustomNotifItemBinder extends MessageBinder {
    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Message message) {
        holder.ivAvatar.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.GONE);
        holder.tvContent.setText(contentOf(message));
    }
}
