/*
 * Wraps the private "reply" SharedPreferences. Handled reply ids are stored as keys prefixed msg_,
 * and each partner's attention flag is stored under attention_ plus the targetId.
 */
package com.gj.rong.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server message ids of replies already handled, and per partner whether both follow each
 * other; kept in the "reply" preferences.
 */
public class ReplyStore {
    private static final ReplyStore INSTANCE = new ReplyStore();

    public static ReplyStore getInstance() {
        return INSTANCE;
    }

    /**
     * Opened on every call from the Context given, so each method needs one.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reply", Context.MODE_PRIVATE);
    }

    public boolean contains(Context context, String msgId) {
        return prefs(context).contains("msg_" + msgId);
    }

    public void remove(Context context, String msgId) {
        // Writes the msg_ key, so contains() returns true for this id afterwards; apply() writes
        // to disk in the background.
        prefs(context).edit().putBoolean("msg_" + msgId, true).apply();
    }

    public void save(Context context, String targetId, boolean attentionTogether) {
        prefs(context).edit().putBoolean("attention_" + targetId, attentionTogether).apply();
    }
}
