/*
 * giftSendItem has the LiveGiftNum type that GiftNumHelper.setGiftNums accepts.
 */
package com.lormedex.calridex.live.model;

import java.util.List;

/** The gifts of a room and the counts a gift can be sent in (Gson model). */
public class LiveRoomGifts {
    public List<LiveGift> gifts;
    public List<LiveGiftNum> giftSendItem;
}
