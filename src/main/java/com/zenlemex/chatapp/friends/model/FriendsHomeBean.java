/*
 * Gson fills both lists, and either stays null when the JSON lacks it; loadData then queues no
 * gifts.
 */
package com.zenlemex.chatapp.friends.model;

import com.lormedex.calridex.home.model.BannerBean;
import com.zenlemex.chatapp.model.FriendGiftModel;

import java.util.List;

/** The friends tab's header: its banners and the latest gifts for the ticker (Gson model). */
public class FriendsHomeBean {
    public List<BannerBean> banners;
    public List<FriendGiftModel> gifts;
}
