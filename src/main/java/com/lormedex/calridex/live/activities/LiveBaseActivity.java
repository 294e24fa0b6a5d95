/*
 * A live-room screen that shows what the room reports as plain log rows. Each LiveRoomView
 * callback either appends a row to the message list, made of its name and chosen arguments or of a
 * bean's JSON, or sets one of four text fields. initData finds the views, registers on EventBus,
 * creates and registers a LiveMessageHandler with this activity, asks it for the room, and
 * connects a LiveSocket for the anchor. Once the room info has loaded, afterRoomInfoLoaded asks
 * for the rest. onDestroy unregisters the handler, closes the socket and leaves EventBus.
 */
package com.lormedex.calridex.live.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.model.Result;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.observer.BaseObserver;
import com.lormedex.calridex.R;
import com.lormedex.calridex.danmu.DanmuBase;
import com.lormedex.calridex.fansmedal.model.FansMedalBean;
import com.lormedex.calridex.fansmedal.model.FansMedalListBean;
import com.lormedex.calridex.live.messaging.LiveMessageHandler;
import com.lormedex.calridex.live.messaging.LiveSocket;
import com.lormedex.calridex.live.messaging.view.LiveRoomView;
import com.lormedex.calridex.live.model.*;
import com.lormedex.calridex.live.model.event.UserLevelChangeEvent;
import com.lormedex.calridex.user.model.UserInfoLite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.List;

import tv.zenlemex.core.util.JsonHelper;

/**
 * The live room of the anchor it is started for: loads the room, listens to the room's socket
 * through LiveMessageHandler while it lives, and shows each callback as a line of the message list
 * or in the field it names (title, online count, coins, level).
 */
public class LiveBaseActivity extends BaseMFragmentActivity implements LiveRoomView {
    /**
     * The extra key under which start stores the anchor id and initData reads it back.
     */
    public static final String EXTRA_ANCHOR_ID = "anchorId";

    /**
     * Set once from the intent and used for every room request, the socket and WatchedRoomList.
     */
    private String anchorId;
    private LiveMessageHandler messageHandler;
    private LiveSocket socket;
    /**
     * Backs the message ListView; each add appends a row and refreshes the list.
     */
    private ArrayAdapter<String> messages;
    private TextView tvTitle;
    private TextView tvOnline;
    private TextView tvCoin;
    private TextView tvLevel;

    /**
     * Without this extra, getStringExtra gives null and anchorId is null for every request.
     */
    public static void start(Context context, String anchorId) {
        context.startActivity(new Intent(context, LiveBaseActivity.class).putExtra(EXTRA_ANCHOR_ID, anchorId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        anchorId = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        tvTitle = findViewById(R.id.tvLiveTitle);
        tvOnline = findViewById(R.id.tvLiveOnline);
        tvCoin = findViewById(R.id.tvLiveCoin);
        tvLevel = findViewById(R.id.tvLiveLevel);
        messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvLiveMessages)).setAdapter(messages);
        // Called by hand with no event so the level shows before any change arrives; it needs
        // tvLevel, which is found just above.
        showLevel(null);
        // Needed for showLevel to receive UserLevelChangeEvent on the main thread.
        EventBus.getDefault().register(this);
        messageHandler = new LiveMessageHandler(this, this, true);
        messageHandler.register();
        messageHandler.loadRoomInfo(anchorId, false, "");
        socket = new LiveSocket(anchorId);
        socket.connect();
    }

    @Override
    protected void onDestroy() {
        // The handler and EventBus are detached here so no callback reaches a destroyed screen.
        messageHandler.unregister();
        socket.close();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Joins the callback name and each argument with single spaces, printing null as "null":
     * line("onBan", "x", "y", 600L) adds "onBan x y 600".
     */
    private void line(String callback, Object... data) {
        StringBuilder text = new StringBuilder(callback);
        for (Object item : data) {
            text.append(' ').append(item);
        }
        messages.add(text.toString());
    }

    /**
     * The bean is turned into one JSON string by JsonHelper and logged as a single argument.
     */
    private void json(String callback, Object bean) {
        line(callback, JsonHelper.getInstance().toJson(bean));
    }

    /**
     * The event itself is never read; the level comes from UserInfoConfig each time, which is why
     * initData can pass null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLevel(UserLevelChangeEvent event) {
        tvLevel.setText(getString(R.string.live_level, UserInfoConfig.getInstance().level));
    }

    /**
     * Shared by onUserLogout and onRefreshOnlineNum, so both write the count through the
     * live_online format.
     */
    private void showOnline(int online) {
        tvOnline.setText(getString(R.string.live_online, online));
    }

    /**
     * Logs cmd first, then errno and msg; the raw json is not shown.
     */
    public void onMessageError(String errno, String msg, String cmd, String json) {
        line("onMessageError", cmd, errno, msg);
    }

    /**
     * Only the nickname reaches the list; ids, ban values and the rest are left out.
     */
    public void onUserLogin(String uId, String type, int ban, String nickName, String moderatorLevel, String headPic, int ban2, String cid) {
        line("onUserLogin", nickName);
    }

    /**
     * A negative onlineNumber leaves the shown count untouched; 0 and above replace it.
     */
    public void onUserLogout(String uId, String type, String nickName, String headPic, int ban, String cid, int onlineNumber) {
        line("onUserLogout", nickName);
        if (onlineNumber >= 0) {
            showOnline(onlineNumber);
        }
    }

    /**
     * Logged through the bean's toString, unlike the JSON rows of the other beans.
     */
    public void onSendMsg(OnSendMsgBean bean) {
        line("onSendMsg", bean);
    }

    public void onSendGift(OnSendGifBean bean) {
        json("onSendGift", bean);
    }

    public void onSendFlower() {
        line("onSendFlower");
    }

    /**
     * Logs the nickname and whether the follow is new, as in "onUserAttention x true".
     */
    public void onUserAttention(boolean isNew, String uId, String nickName, String level, String type, String medals, String guardType, Object familyMedal) {
        line("onUserAttention", nickName, isNew);
    }

    public void onUserShare(OnUserShareBean bean) {
        json("onUserShare", bean);
    }

    public void onLogin(OnLoginBean bean) {
        json("onLogin", bean);
    }

    /**
     * A JSONObject prints as its compact JSON text.
     */
    public void onVideoPublish(JSONObject data) {
        line("onVideoPublish", data);
    }

    public void onVideoUnpublish() {
        line("onVideoUnpublish");
    }

    /**
     * expires is logged as the raw long, with no formatting.
     */
    public void onBan(String operatorUid, String operatorNickName, String uid, String nickName, long expires) {
        line("onBan", operatorNickName, nickName, expires);
    }

    /**
     * The operator's nickname comes first, then the target's, as in onBan.
     */
    public void onUnBan(String operatorUid, String operatorNickName, String uid, String nickName) {
        line("onUnBan", operatorNickName, nickName);
    }

    public void onSetAdmin(String operatorUid, String operatorNickName, String uid, String nickName) {
        line("onSetAdmin", operatorNickName, nickName);
    }

    public void onUnsetAdmin(String operatorUid, String operatorNickName, String uid, String nickName) {
        line("onUnsetAdmin", operatorNickName, nickName);
    }

    public void onTi(String operatorUid, String operatorNickName, String uid, String nickName) {
        line("onTi", operatorNickName, nickName);
    }

    public void onConnectStatus(String msg) {
        line("onConnectStatus", msg);
    }

    public void onTiModerator(String msg) {
        line("onTiModerator", msg);
    }

    public void onNewBulletBarrage(JSONObject data) {
        line("onNewBulletBarrage", data);
    }

    public void onNewRewards(JSONObject data) {
        line("onNewRewards", data);
    }

    /**
     * optInt gives 0 when onlineNumber is missing or not a number, so such a message shows 0
     * online and writes no row.
     */
    public void onRefreshOnlineNum(JSONObject data) {
        showOnline(data.optInt("onlineNumber"));
    }

    public void onModeratorLevelIncrease(JSONObject data) {
        line("onModeratorLevelIncrease", data);
    }

    public void onUserLevelIncrease(JSONObject data) {
        line("onUserLevelIncrease", data);
    }

    public void onSystemMsg(JSONObject data) {
        line("onSystemMsg", data);
    }

    public void onNewHotRank(JSONObject data) {
        line("onNewHotRank", data);
    }

    public void onMessageCardActive(JSONObject data) {
        line("onMessageCardActive", data);
    }

    public void onBeFans(OnBeFansBean bean) {
        json("onBeFans", bean);
    }

    public void onSysMessage(OnSysMessageBean bean) {
        json("onSysMessage", bean);
    }

    public void onNewBox(List<?> boxes) {
        json("onNewBox", boxes);
    }

    public void onBoxExpire(List<?> boxes) {
        json("onBoxExpire", boxes);
    }

    public void onBroadCast(OnBroadcastMessageBean bean) {
        json("onBroadCast", bean);
    }

    public void onRefusePK(OnRefusePK bean) {
        json("onRefusePK", bean);
    }

    public void onPKStart(OnPKStart bean) {
        json("onPKStart", bean);
    }

    public void onPKResult(OnPKResult bean) {
        json("onPKResult", bean);
    }

    public void onPKEnd(OnPKEnd bean) {
        json("onPKEnd", bean);
    }

    public void onPKGift(OnPKGift bean) {
        json("onPKGift", bean);
    }

    public void onPKFail(OnPKFail bean) {
        json("onPKFail", bean);
    }

    public void onPKClose(OnPKClose bean) {
        json("onPKClose", bean);
    }

    public void onPKPublish(OnPKPublish bean) {
        json("onPKPublish", bean);
    }

    public void onPkPunish(OnPKPunish bean) {
        json("onPkPunish", bean);
    }

    public void onPlayAnimation(OnPlayAnimationBean bean) {
        json("onPlayAnimation", bean);
    }

    public void onAccountChange(OnAccountChange bean) {
        json("onAccountChange", bean);
    }

    /**
     * Takes the same OnSendGifBean type as onSendGift but logs it under its own name.
     */
    public void onChangeRoomIconPairsInfo(OnSendGifBean bean) {
        json("onChangeRoomIconPairsInfo", bean);
    }

    public void onCIconInfo(OnActivityPairInfo bean) {
        json("onCIconInfo", bean);
    }

    public void onActBulletBarrage(DanmuBase.ActBulletBarrage bean) {
        json("onActBulletBarrage", bean);
    }

    /**
     * Only the msg of the result is shown.
     */
    public void onSendBarrage(Result result) {
        line("onSendBarrage", result.msg);
    }

    public void onHoldScreen(OnHoldScreen bean) {
        json("onHoldScreen", bean);
    }

    public void onCancelHoldScreen() {
        line("onCancelHoldScreen");
    }

    public void onMaterialAward(GoldMaterial bean) {
        json("onMaterialAward", bean);
    }

    public void onBroadcastCardLoaded(LiveBroadcastCard card) {
        json("onBroadcastCardLoaded", card);
    }

    public void onPkConfigLoaded(LivePKConfig config) {
        json("onPkConfigLoaded", config);
    }

    /** Opens the room of the anchor. */
    public void enterRoom(String ecId, String anchorUid, String nickname, int type, String roomType) {
        // Opens the room by starting this screen again through start with anchorUid; the current
        // screen is not finished here.
        start(this, anchorUid);
    }

    public void onLiveGamesLoaded(List<LiveGame> games) {
        // Logs only how many games came back.
        line("onLiveGamesLoaded", games.size());
    }

    public void onCoinChanged(long coin) {
        // The coin goes to its own field through the live_coin format, not to the list.
        tvCoin.setText(getString(R.string.live_coin, coin));
    }

    public void onRoomInfoLoaded(LiveRoomInfoBean info) {
        tvTitle.setText(info.title);
        // The anchor enters WatchedRoomList only here, once the room info has arrived, not when
        // the screen opens.
        WatchedRoomList.INSTANCE.add(anchorId);
    }

    /** Loads the rest of the room. */
    public void afterRoomInfoLoaded() {
        // The first five calls return nothing here. The last two give Observables that are
        // subscribed here, and only the slide room's result is logged, as JSON.
        messageHandler.loadLiveGifts(anchorId);
        messageHandler.loadPkConfig(anchorId);
        messageHandler.loadBroadcastCard();
        messageHandler.loadLiveGames(anchorId);
        messageHandler.loadFansMedalList(anchorId);
        messageHandler.loadUserInfo().subscribe(new BaseObserver<UserInfoLite>());
        messageHandler.loadSlideRoom(anchorId, false).subscribe(new BaseObserver<Object>() {
            @Override
            public void onNext(Object room) {
                json("loadSlideRoom", room);
            }
        });
    }

    /**
     * Each flag is logged as a row, as in "setShowCostRank true".
     */
    public void setShowCostRank(boolean show) {
        line("setShowCostRank", show);
    }

    public void setShowOnlineUser(boolean show) {
        line("setShowOnlineUser", show);
    }

    public void onRoomActivitiesLoaded(LiveRoomActivities activities) {
        json("onRoomActivitiesLoaded", activities);
    }

    public void onRoomGiftsLoaded(LiveRoomGifts gifts) {
        // Logs how many gifts the loaded gifts list holds.
        line("onRoomGiftsLoaded", gifts.gifts.size());
    }

    public void onLiveGiftsLoaded(List<LiveGift> gifts) {
        line("onLiveGiftsLoaded", gifts.size());
    }

    public void onBoxListLoaded(List<?> boxes) {
        json("onBoxListLoaded", boxes);
    }

    public void onRoomExtraInfoLoaded(LiveRoomExtraInfo info) {
        // Only the callback name is logged; the info object is not shown.
        line("onRoomExtraInfoLoaded");
    }

    public void onRoomConfigLoaded(LiveRoomConfig config) {
        line("onRoomConfigLoaded");
    }

    public void onRoomMsgListLoaded(List<String> msgList) {
        // Each stored message string becomes its own row, with no callback name in front; an empty
        // list adds nothing.
        for (String msg : msgList) {
            line(msg);
        }
    }

    @Override
    public void onChestCopy(String json) {
        line("onChestCopy", json);
    }

    @Override
    public void showFansMedalList(FansMedalListBean fansMedalList) {
        // One row per medal with its name and status, as in "showFansMedalList x 1" for a lit
        // medal.
        for (FansMedalBean medal : fansMedalList.list) {
            line("showFansMedalList", medal.name, medal.status);
        }
    }

    @Override
    public void onFansMedalLit(FansMedalBean medal) {
        // Lighting a medal and turning one off each add one row naming the medal.
        line("onFansMedalLit", medal.name);
    }

    @Override
    public void onFansMedalOff(FansMedalBean medal) {
        line("onFansMedalOff", medal.name);
    }
}
