package com.gj.basemodule.route.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zenlemex.chatapp.activity.UrlActivity;

/** The chat module's services, reached through ARouter.navigation(ChatNormalService.class). */
public class ChatNormalService implements IProvider {

    @Override
    public void init(Context context) {
    }

    /** Opens the web page at url; recharge marks the recharge page. */
    public void openWebPage(Context context, String url, boolean recharge) {
        UrlActivity.start(context, url, false, -1, recharge);
    }
}
