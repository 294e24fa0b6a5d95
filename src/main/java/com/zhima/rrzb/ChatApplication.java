/*
 * Runs the app-wide setup once per process, in this order: the context for CommonUtils, the
 * router, the IM SDK, the IM connection with the signed-in user's token, then the call manager.
 */
package com.zhima.rrzb;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calridex.audiochat.onevone.common.ChatCallManager;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.IMManager;

import io.rong.imlib.RongIMClient;

import tv.zenlemex.core.util.CommonUtils;

/** What the app needs at start: the context for the utils, the routes, the IM connection and the
 * call socket. */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first, giving CommonUtils the application context.
        CommonUtils.init(this);
        ARouter.init(this);
        IMManager.getInstance().init(this);
        // Connects with the stored ryToken at start; success, errors and a rejected token are all
        // left unhandled here.
        IMManager.getInstance().connect(UserInfoConfig.getInstance().ryToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onTokenIncorrect() {
            }
        });
        ChatCallManager.getInstance().initialize();
    }
}
