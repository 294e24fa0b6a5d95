/*
 * Adds only the data payload to the shared Result. ChatCallActivity.onMissCoinImage shows such an
 * image in a recharge dialog.
 */
package com.calridex.audiochat.onevone.models;

import com.gj.basemodule.model.Result;

/** The whole onMissCoin frame: the balance runs out during the call. */
public class OnMissCoinResult extends Result {
    public Data data;

    public static class Data {
        /** 1 = show img (a recharge offer), else msg. */
        public int type;
        public String img;
    }
}
