/*
 * Adds only data to the shared Result. The getters return the same public fields, so both ways of
 * access read identical values for type and img.
 */
package com.calridex.audiochat.onevone.models;

import com.gj.basemodule.model.Result;

/** The whole onRequestCall frame: errno 0 placed, 101 balance too low, else msg says why. */
public class OnRequestCall extends Result {
    public Data data;

    public static class Data {
        /** The call type when placed; with 101, 1 when a first recharge is offered (img). */
        public int type;
        public String img;

        public int getType() {
            return type;
        }

        public String getImg() {
            return img;
        }
    }
}
