/*
 * Stores one boolean per user id in the "recommend_popup" preferences file. markShown sets it and
 * isShown reads it with false as the default, so a user never marked counts as not shown.
 */
package com.zenlemex.chatapp.common;

import android.content.Context;
import android.content.SharedPreferences;

import tv.zenlemex.core.util.CommonUtils;

/** Remembers, per user id, that the recommend popup has been shown. */
public class RecommendPopupConfig {
    private static final RecommendPopupConfig INSTANCE = new RecommendPopupConfig();

    public static RecommendPopupConfig getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return CommonUtils.getApplicationContext().getSharedPreferences("recommend_popup", Context.MODE_PRIVATE);
    }

    public void markShown(String uid) {
        // apply writes to disk in the background, but an isShown call made right after already
        // sees true.
        preferences().edit().putBoolean(String.valueOf(uid), true).apply();
    }

    public boolean isShown(String uid) {
        return preferences().getBoolean(String.valueOf(uid), false);
    }
}
