package com.zhima.rrzb;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import tv.zenlemex.core.util.CommonUtils;

/** What the app needs at start: the context for the utils and the routes. */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
        ARouter.init(this);
    }
}
