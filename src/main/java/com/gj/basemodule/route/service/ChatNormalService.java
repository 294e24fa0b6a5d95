/*
 * A provider that other modules look up to open chat screens without depending on the chat
 * classes. startChat builds a local IMUserInfo and a private Conversation for the uid, then hands
 * both to ConversationActivity inside a RongModel extra, together with the two panel flags.
 */
package com.gj.basemodule.route.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.rong.bean.RongModel;
import com.gj.rong.conversation.ConversationActivity;
import com.gj.rong.fragment.RongConversationFragment;

import io.rong.imlib.model.Conversation;
import com.zenlemex.chatapp.activity.UrlActivity;

/** The chat module's services, reached through ARouter.navigation(ChatNormalService.class). */
public class ChatNormalService implements IProvider {

    @Override
    public void init(Context context) {
    }

    /** Opens the web page at url; recharge marks the recharge page. */
    public void openWebPage(Context context, String url, boolean recharge) {
        // Passes recharge through, with fixed values for the other two arguments.
        UrlActivity.start(context, url, false, -1, recharge);
    }

    /** Opens the private chat with the user; the gift panel opened at once when showGiftPanel. */
    public void startChat(Context context, String nickname, String uid, String headPic,
                          boolean showGiftPanel, boolean showRightIcon) {
        // Only uid, nickname and headPic are known here; the other fields keep their defaults.
        IMUserInfo userInfo = new IMUserInfo();
        userInfo.uid = uid;
        userInfo.nickname = nickname;
        userInfo.headPic = headPic;
        RongModel model = new RongModel(Conversation.obtain(Conversation.ConversationType.PRIVATE, uid, nickname), userInfo);
        Intent intent = new Intent(context, ConversationActivity.class)
                .putExtra(ConversationActivity.EXTRA_RONG_MODEL, model)
                .putExtra(RongConversationFragment.EXTRA_IS_SHOW_GIFT_PANEL, showGiftPanel)
                .putExtra(RongConversationFragment.EXTRA_IS_SHOW_RIGHT_ICON, showRightIcon);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
