/*
 * Gives code outside this package a PlayManager, whose constructor it cannot call.
 */
package com.lormedex.calridex.common.player;

import android.content.Context;

public class PlayManagerFactory {
    public static PlayManager create(Context context) {
        return new PlayManager(context);
    }
}
