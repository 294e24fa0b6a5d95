/*
 * GiftNumHelper lists each of these as "num desc" in its picker.
 */
package com.lormedex.calridex.live.model;

/** One count a gift can be sent in, with its label (Gson model). */
public class LiveGiftNum {
    public int num;
    public String desc;
}
