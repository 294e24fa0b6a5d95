/*
 * Binds a shared-moment row with the partner's avatar (a null url while setUserInfo has not been
 * called), no status, and contentOf's text, which is the moment id after a #.
 */
package com.gj.rong.itembinder;

import android.view.View;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Message;

/** The partner's new moment, shown with the partner's avatar. */
public class DynamicItemBinder extends MessageBinder {
    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Message message) {
        holder.avatar(userInfo == null ? null : userInfo.headPic);
        holder.tvStatus.setVisibility(View.GONE);
        holder.tvContent.setText(contentOf(message));
    }
}
