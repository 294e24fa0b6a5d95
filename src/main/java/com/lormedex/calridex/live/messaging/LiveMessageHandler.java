/*
 * Receives the live-room push messages whose types are listed in messageTypes and routes each one
 * by its type to the LiveBaseActivity, or in one case to the LiveRoomView. Before routing, it
 * screens each message by the errno of its Result. It also starts the room's data loads as RxJava
 * chains, and each chain is tied through AutoDispose to the activity's ON_DESTROY event so it ends
 * with the screen. Most results go back through activity callbacks, and fans-medal results go to
 * roomView. A successful loadRoomInfo starts the follow-up loads for gifts and config every time,
 * and for extra info and activities only on a first load; reloadRoomData covers extra info,
 * activities and PK config.
 */
package com.lormedex.calridex.live.messaging;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.lormedex.calridex.R;
import com.gj.rong.observer.BaseObserver;
import com.lormedex.calridex.danmu.DanmuBase;
import com.lormedex.calridex.fansmedal.manager.FansMedalManager;
import com.lormedex.calridex.fansmedal.model.FansMedalBean;
import com.lormedex.calridex.fansmedal.model.FansMedalListBean;
import com.lormedex.calridex.live.activities.LiveBaseActivity;
import com.lormedex.calridex.live.manager.LiveDataManager;
import com.lormedex.calridex.live.messaging.view.LiveRoomView;
import com.lormedex.calridex.live.model.GoldMaterial;
import com.lormedex.calridex.live.model.LiveBroadcastCard;
import com.lormedex.calridex.live.model.LiveGame;
import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LivePKConfig;
import com.lormedex.calridex.live.model.LiveRoomActivities;
import com.lormedex.calridex.live.model.LiveRoomConfig;
import com.lormedex.calridex.live.model.LiveRoomExtraInfo;
import com.lormedex.calridex.live.model.LiveRoomGifts;
import com.lormedex.calridex.live.model.LiveRoomInfoBean;
import com.lormedex.calridex.live.model.OnAccountChange;
import com.lormedex.calridex.live.model.OnActivityPairInfo;
import com.lormedex.calridex.live.model.OnBanBean;
import com.lormedex.calridex.live.model.OnBatchLoginBean;
import com.lormedex.calridex.live.model.OnBatchLogoutBean;
import com.lormedex.calridex.live.model.OnBeFansBean;
import com.lormedex.calridex.live.model.OnBroadcastMessageBean;
import com.lormedex.calridex.live.model.OnHoldScreen;
import com.lormedex.calridex.live.model.OnInitRoomBean;
import com.lormedex.calridex.live.model.OnLoginBean;
import com.lormedex.calridex.live.model.OnLogoutBean;
import com.lormedex.calridex.live.model.OnPKClose;
import com.lormedex.calridex.live.model.OnPKEnd;
import com.lormedex.calridex.live.model.OnPKFail;
import com.lormedex.calridex.live.model.OnPKGift;
import com.lormedex.calridex.live.model.OnPKPublish;
import com.lormedex.calridex.live.model.OnPKPunish;
import com.lormedex.calridex.live.model.OnPKResult;
import com.lormedex.calridex.live.model.OnPKStart;
import com.lormedex.calridex.live.model.OnPlayAnimationBean;
import com.lormedex.calridex.live.model.OnRefusePK;
import com.lormedex.calridex.live.model.OnSendGifBean;
import com.lormedex.calridex.live.model.OnSendMsgBean;
import com.lormedex.calridex.live.model.OnSetAdminBean;
import com.lormedex.calridex.live.model.OnSysMessageBean;
import com.lormedex.calridex.live.model.OnTiBean;
import com.lormedex.calridex.live.model.OnTiModeratorBean;
import com.lormedex.calridex.live.model.OnUnBanBean;
import com.lormedex.calridex.live.model.OnUnSetAdminBean;
import com.lormedex.calridex.live.model.OnUserAttentionBean;
import com.lormedex.calridex.live.model.OnUserShareBean;
import com.lormedex.calridex.live.model.UserLevelUpBean;
import com.lormedex.calridex.live.model.WatchedRoomList;
import com.lormedex.calridex.live.model.event.UserLevelChangeEvent;
import com.lormedex.calridex.live.model.http.SlideLiveRoom;
import com.lormedex.calridex.social.manager.ChatManager;
import com.lormedex.calridex.social.model.ChatResult;
import com.lormedex.calridex.user.manager.UserManager;
import com.lormedex.calridex.user.model.UserInfoLite;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.Result;
import com.gj.basemodule.model.ResultBean;
import com.gj.basemodule.model.ResultListBean;
import com.gj.basemodule.model.UserInfoConfig;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zenlemex.core.message.Message;
import tv.zenlemex.core.message.MessageListener;
import tv.zenlemex.core.message.MessageManager;
import tv.zenlemex.core.message.MessageManagerProvider;
import tv.zenlemex.core.network.exception.ApiException;
import tv.zenlemex.core.log.Logger;
import tv.zenlemex.core.network.response.ApiResponse;
import tv.zenlemex.core.rx.ResponseTransformer;
import tv.zenlemex.core.util.CommonUtils;
import tv.zenlemex.core.util.JsonHelper;

/**
 * Serves as the MessageListener for one room screen. It holds that screen's activity and room
 * view, and it takes the shared managers from their getInstance singletons when it is built.
 */
public class LiveMessageHandler implements MessageListener {
    private static final String LOG_TAG = "LiveMessageHandler";
    /**
     * Its only use is in the onUserAttention branch, where it is ANDed with the payload's isNew
     * flag. When it is false, every attention event is reported to the activity as not new,
     * whatever the server sends.
     */
    private boolean checkNewUser;
    private boolean isListening;
    private FansMedalManager fansMedalManager;
    private ChatManager chatManager;
    private LiveDataManager liveDataManager;
    private UserManager userManager;
    /**
     * The same array goes to both register and unregister, so both calls always cover the same set
     * of types. onMessage matches message.type against these literals, so a type handled below
     * must also be listed here to be delivered to this listener.
     */
    private final String[] messageTypes = {
            "ON_ERROR",
            "onInitRoom",     //房间初始化
            "onSendMsg",      //发送消息
            "onSendGift",     //发送礼物
            "onSendFlower",    //发送鲜花
            "onUserAttention",   //用户关注
            "onUserShare",         //分享了房间
            "onLogin",          //用户进入房间
            "onLogout",         //用户退出登录
            "onVideoPublish",   //视频开始推流
            "onVideoUnpublish", //视频停止推流
            "onBan",            //禁言
            "onUnBan",          //解除禁言
            "onSetAdmin",       //设置管理员
            "onUnsetAdmin",     //取消管理员
            "onTi",             //踢人
            "onTiModerator",    //踢管理
            "onBatchLogin",     //批量用户登录
            "onBatchLogout",     //批量用户退出登录
            "onNewBulletBarrage", // 新版弹幕
            "onNewRewards",
            "onRefreshOnlineNum", // 刷新在线人数
            "onModeratorLevelIncrease", // 主播等级升级
            "onUserLevelIncrease",
            "onUserLevelUp",
            "onSystemMsg", //系统消息
            "onNewHotRank", //房间热度
            "onMessageCardActive",
            "onBeFans", //成为粉丝
            "onSysMessage", //tag系统消息
            "onSendBarrage",     // 发送弹幕
            "onNewBox",   //新宝箱
            "MESSAGE_TYPE_CHEST_COPY",
            "onBoxExpire",   //宝箱到期
            "onBroadCast", //广播消息
            "onInvitePk",//接收到请求pk的邀请
            "onInvitePkRegiment",//接收到请求战队战的邀请
            "onRefusePK",//拒绝pk
            "onRefusePKRegiment",//拒绝战队战
            "onPKStart",//pk开始
            "onAccountChange",
            "onPKResult",
            "onPKEnd",
            "onPKGift",
            "onPKFail",
            "onPKClose",
            "onPKPublish",//推流信息
            "onPkPunish",//pk惩罚
            "onConnectStatus",//连接服务器信息
            "onPlayAnimation",//播放动画
            "onChangeRoomIconPairsInfo",
            "onCIconInfo",
            "onActBulletBarrage",
            "onHoldScreen",
            "onCancelHoldScreen",
            "onMaterialAward",
    };

    /**
     * Receives almost every dispatched event and every loaded result, and it is also the lifecycle
     * owner passed to AndroidLifecycleScopeProvider for every load in this handler.
     */
    private LiveBaseActivity activity;
    MessageManager messageManager;
    LiveRoomView roomView;
    
    /**
     * Sets up the fields that onMessage and the loaders read: the view, the new-user flag, the
     * message manager and the four data managers.
     */
    public LiveMessageHandler(LiveBaseActivity activity, LiveRoomView roomView, boolean checkNewUser) {
        this.roomView = roomView;
        this.checkNewUser = checkNewUser;
        this.messageManager = MessageManagerProvider.get();
        // The handler registers itself as soon as it is built. register() repeats it, which
        // changes nothing (a listener is held once per type), and unregister() removes it.
        messageManager.register(messageTypes, this);
        this.activity = activity;
        liveDataManager = LiveDataManager.getInstance();
        fansMedalManager = FansMedalManager.getInstance();
        chatManager = ChatManager.getInstance();
        userManager = UserManager.getInstance();
    }

    /**
     * Registers this listener again for every type in messageTypes, for example after unregister
     * has removed it.
     */
    public void register() {
        messageManager.register(messageTypes, this);
    }

    /**
     * Removes this listener for the same list of types that register used.
     */
    public void unregister() {
        messageManager.unregister(messageTypes, this);
    }

    /**
     * Runs its checks in a fixed order: a null message, then the chest-copy type, then a null
     * result, then errno -100, then any other non-"0" errno, and only after that the dispatch on
     * message.type.
     */
    @Override
    public void onMessage(Message message) {
        if (message == null) {
            return;
        }

        // The chest-copy type is handed to roomView as raw JSON before the null-result check, so
        // it is delivered even when no Result was parsed. This branch does not return, so the
        // checks below still run for the same message.
        if("MESSAGE_TYPE_CHEST_COPY".equals(message.type)){
            roomView.onChestCopy(message.json);
        }
        if (message.result == null) {
            return;
        }

        // Every non-null result is read through the Result type for its errno, msg and cmd fields.
        // The branches below then cast it further to ResultBean or ResultListBean, depending on
        // the message type.
        Result baseResult = (Result) message.result;

        // For this code the only action is to switch off reconnecting in the shared
        // ConnectionManager. The message then ends here, so it never reaches onMessageError.
        if ("-100".equals(baseResult.errno)) {
            // 只针对-100这种错误码
            ConnectionManager.getInstance().setReconnect(false);
            return;
        }
        // 非“0”这个状态，都不准处理
        if (!"0".equals(baseResult.errno)) {
            // Any errno other than "0" reaches the activity with its msg, its cmd and the raw
            // JSON. A null errno also lands here, because "0".equals(null) is false.
            activity.onMessageError(baseResult.errno, baseResult.msg, baseResult.cmd, message.json);
        } else {

            if (activity == null) {
                return;
            }

            // Stays null unless the raw JSON parses and its "data" member is a JSON object.
            // Branches that pass this value on, such as onVideoPublish, then hand the activity
            // null.
            JSONObject object = null;
            try {
                // With org.json, getJSONObject throws JSONException when "data" is absent or is
                // not an object, for example an array. The catch then only prints the stack trace,
                // and dispatch carries on.
                object = new JSONObject(message.json).getJSONObject("data");
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // Room initialisation is reported through the same onUserLogin callback that
            // onBatchLogin uses. Type is turned into a string by concatenation, and data.ban is
            // passed in two of the argument slots.
            if ("onInitRoom".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                // A null data payload ends handling for the message here. Each branch from
                // onInitRoom through onBatchLogout that reads a bean makes this check; the
                // branches from onNewBulletBarrage onward do not.
                if (resultBean.data == null) {
                    return;
                }
                OnInitRoomBean data = (OnInitRoomBean) resultBean.data;
                activity.onUserLogin(data.uId, "" + data.type, data.ban, data.nickName, data.moderatorLevel, data.headPic, data.ban, data.cid);
            } else if ("onSendMsg".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) {
                    return;
                }
                OnSendMsgBean data = (OnSendMsgBean) resultBean.data;
                // Logs the bean's toString at debug level under LOG_TAG before it is dispatched.
                Logger.debug(LOG_TAG, "ON_SEND_MSG onSendMsgBean --- :" + data.toString());
                activity.onSendMsg(data);
            } else if ("onSendGift".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnSendGifBean data = (OnSendGifBean) resultBean.data;
                activity.onSendGift(data);
            } else if ("onSendFlower".equals(message.type)) {
                // Carries no payload, so the activity is only told that a flower was sent.
                activity.onSendFlower();
            } else if ("onUserAttention".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnUserAttentionBean data = (OnUserAttentionBean) resultBean.data;
                // Is true only when both flags are set. For example, checkNewUser true with isNew
                // true gives true, while checkNewUser false with isNew true gives false.
                boolean isNewUser = checkNewUser && data.isNew;
                // Level, type and guardType become strings through "" concatenation, so a level of
                // 5 is passed as "5". The medals are serialised to a JSON string by JsonHelper
                // before the call.
                activity.onUserAttention(isNewUser, data.uId, data.nickName, "" + data.level, "" + data.type, JsonHelper.getInstance().toJson(data.medals), "" + data.guardType, data.familyMedal);
            } else if ("onUserShare".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnUserShareBean data = (OnUserShareBean) resultBean.data;
                activity.onUserShare(data);
            } else if ("onLogin".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnLoginBean data = (OnLoginBean) resultBean.data;
                activity.onLogin(data);
            } else if ("onLogout".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnLogoutBean data = (OnLogoutBean) resultBean.data;
                // Passes the payload's onlineNumber in the final slot. The batch-logout branch
                // passes -1 in that same slot.
                activity.onUserLogout(data.uId, "" + data.type, data.nickName, data.headPic, data.ban, data.cid, data.onlineNumber);
            } else if ("onVideoPublish".equals(message.type)) {
                // Passes the parsed "data" object rather than a bean, so it is null whenever the
                // parse above failed.
                activity.onVideoPublish(object);
            } else if ("onVideoUnpublish".equals(message.type)) {
                // Carries no payload; the activity is only told that the stream stopped.
                activity.onVideoUnpublish();
            } else if ("onBan".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnBanBean data = (OnBanBean) resultBean.data;
                // Forwards the operator, the banned user and the expires value unchanged from the
                // bean.
                activity.onBan(data.operatorUid, data.operatorNickName, data.banUid, data.banNickName, data.expires);
            } else if ("onUnBan".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnUnBanBean data = (OnUnBanBean) resultBean.data;
                activity.onUnBan(data.operatorUid, data.operatorNickName, data.unBanUid, data.unBanNickName);
            } else if ("onSetAdmin".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnSetAdminBean data = (OnSetAdminBean) resultBean.data;
                activity.onSetAdmin(data.operatorUid, data.operatorNickName, data.setAdminUid, data.setAdminNickName);
            } else if ("onUnsetAdmin".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnUnSetAdminBean data = (OnUnSetAdminBean) resultBean.data;
                activity.onUnsetAdmin(data.operatorUid, data.operatorNickName, data.unSetAdminUid, data.unsetAdminNickName);
            } else if ("onTi".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnTiBean data = (OnTiBean) resultBean.data;
                // Forwards the operator and the removed user's id and nickname, in the same shape
                // as the ban, unban and admin branches.
                activity.onTi(data.operatorUid, data.operatorNickName, data.tiUid, data.tiNickName);
            } else if ("onConnectStatus".equals(message.type)) {
                // Reads the status text from the Result's own msg field, not from a data payload.
                activity.onConnectStatus(baseResult.msg);
            } else if ("onTiModerator".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnTiModeratorBean data = (OnTiModeratorBean) resultBean.data;
                // Only the bean's msg text reaches the activity.
                activity.onTiModerator(data.msg);
            } else if ("onBatchLogin".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) {
                    return;
                }
                OnBatchLoginBean data = (OnBatchLoginBean) resultBean.data;
                // Unlike onInitRoom, this branch converts moderatorLevel to a string with ""
                // concatenation before the same onUserLogin call.
                activity.onUserLogin(data.uId, "" + data.type, data.ban, data.nickName, "" + data.moderatorLevel, data.headPic, data.ban, data.cid);
            } else if ("onBatchLogout".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                if (resultBean.data == null) return;
                OnBatchLogoutBean data = (OnBatchLogoutBean) resultBean.data;
                // Reuses onUserLogout but passes -1 in the slot where the single-logout branch
                // passes data.onlineNumber.
                activity.onUserLogout(data.uId, "" + data.type, data.nickName, data.headPic, data.ban, data.cid, -1);
            } else if("onNewBulletBarrage".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                // This branch and the next eight down to onMessageCardActive hand the activity the
                // raw "data" JSONObject. The ResultBean cast in each one is not read.
                activity.onNewBulletBarrage(object);
            }else if("onNewRewards".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                activity.onNewRewards(object);
            }else if("onRefreshOnlineNum".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                activity.onRefreshOnlineNum(object);
            } else if ("onModeratorLevelIncrease".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onModeratorLevelIncrease(object);
            } else if ("onUserLevelIncrease".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onUserLevelIncrease(object);
            } else if ("onUserLevelUp".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                // Applies only when the payload uid is non-empty and equals the logged-in user's
                // id. TextUtils.isEmpty also returns true for a null uid, so a null uid is skipped
                // before equals is reached. For example, uid "42" with a config id of "42" stores
                // the new level, while uid "7" leaves the level as it was.
                if (!TextUtils.isEmpty(((UserLevelUpBean)resultBean.data).uid) && ((UserLevelUpBean)resultBean.data).uid.equals(UserInfoConfig.getInstance().id)) {
                    UserInfoConfig.getInstance().level = ((UserLevelUpBean)resultBean.data).level;
                    // Posts UserLevelChangeEvent on the default EventBus so that subscribers can
                    // re-read the level just stored in UserInfoConfig.
                    EventBus.getDefault().post(new UserLevelChangeEvent());
                }
            } else if ("onSystemMsg".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onSystemMsg(object);
            } else if ("onNewHotRank".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onNewHotRank(object);
            } else if ("onMessageCardActive".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onMessageCardActive(object);
            } else if("onBeFans".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                // From here down to onMaterialAward, the data is cast to the bean type for its
                // message type and passed on without a null check.
                activity.onBeFans((OnBeFansBean)resultBean.data);
            } else if ("onSysMessage".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onSysMessage((OnSysMessageBean)resultBean.data);
            }else if("onNewBox".equals(message.type)){
                // The box messages carry a list payload, so their result is cast to ResultListBean
                // and its data is passed on whole.
                ResultListBean resultList = (ResultListBean) message.result;
                activity.onNewBox(resultList.data);
            }else  if("onBoxExpire".equals(message.type)){
                ResultListBean resultList = (ResultListBean) message.result;
                activity.onBoxExpire(resultList.data);
            }else if ("onBroadCast".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onBroadCast((OnBroadcastMessageBean)resultBean.data);
            }else if ("onRefusePK".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                // Both the plain and the regiment refusal types arrive at the same onRefusePK
                // callback with the same bean type.
                activity.onRefusePK((OnRefusePK)resultBean.data);
            }else if ("onRefusePKRegiment".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onRefusePK((OnRefusePK)resultBean.data);
            }else if ("onPKStart".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKStart((OnPKStart)resultBean.data);
            }else if ("onPKResult".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKResult((OnPKResult)resultBean.data);
            }else if ("onPKEnd".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKEnd((OnPKEnd)resultBean.data);
            }else if ("onPKGift".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKGift((OnPKGift)resultBean.data);
            }else if ("onPKFail".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKFail((OnPKFail)resultBean.data);
            }else if ("onPKClose".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKClose((OnPKClose)resultBean.data);
            }else if ("onPKPublish".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPKPublish((OnPKPublish)resultBean.data);
            }else if ("onPkPunish".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPkPunish((OnPKPunish)resultBean.data);
            }else if ("onPlayAnimation".equals(message.type)) {
                ResultBean resultBean = (ResultBean) message.result;
                activity.onPlayAnimation((OnPlayAnimationBean)resultBean.data);
            }
            else if("onAccountChange".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                activity.onAccountChange((OnAccountChange)resultBean.data);
            }
            else if("onChangeRoomIconPairsInfo".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                // The payload of this type is cast to OnSendGifBean, the same bean type the
                // onSendGift branch uses.
                activity.onChangeRoomIconPairsInfo((OnSendGifBean) resultBean.data);
            }
            else if("onCIconInfo".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                activity.onCIconInfo((OnActivityPairInfo)resultBean.data);
            }else if("onActBulletBarrage".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                // The payload is cast to the ActBulletBarrage type that is nested in DanmuBase.
                activity.onActBulletBarrage((DanmuBase.ActBulletBarrage)resultBean.data);
            }
            else if ("onSendBarrage".equals(message.type)) {
                // Hands over the whole Result, including errno, msg and cmd, rather than only its
                // data.
                activity.onSendBarrage(baseResult);
            } else if("onHoldScreen".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                activity.onHoldScreen((OnHoldScreen) resultBean.data);
            } else if ("onCancelHoldScreen".equals(message.type)) {
                // Carries no payload; the activity is only told that the hold-screen state has
                // ended.
                activity.onCancelHoldScreen();
            }
            else if("onMaterialAward".equals(message.type)){
                ResultBean resultBean = (ResultBean) message.result;
                activity.onMaterialAward((GoldMaterial) resultBean.data);
            }
        }
    }

    /**
     * Requests the medal list for the anchor with the fixed arguments 0 and 100. The result goes
     * to roomView, not to the activity, and the subscription is disposed at the activity's
     * ON_DESTROY.
     */
    public void loadFansMedalList(String anchorUid) {
        fansMedalManager.getFansMedalList(anchorUid, 0, 100).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                Lifecycle.Event.ON_DESTROY))).subscribe(new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showFansMedalList((FansMedalListBean) o);
            }

            public void showFansMedalList(FansMedalListBean fansMedalList) {
                roomView.showFansMedalList(fansMedalList);
            }

        });
    }

    /**
     * A status of 1 sends true to the server and later calls onFansMedalLit; any other value sends
     * false and calls onFansMedalOff. For example, status 0 or 2 both turn the medal off. The
     * server's msg is shown as a toast in either case.
     */
    public void updateFansMedal(int status, String anchorUid, String medalId) {
        fansMedalManager.updateFansMedalStatus(anchorUid, status == 1, medalId).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                Lifecycle.Event.ON_DESTROY))).subscribe(new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showFansMedal((ApiResponse<FansMedalBean>) o);
            }

            public void showFansMedal(ApiResponse<FansMedalBean> medal) {
                if (status == 1) {//点亮
                    roomView.onFansMedalLit(medal.data);
                } else {//熄灭
                    roomView.onFansMedalOff(medal.data);
                }

                CommonUtils.showToast(medal.msg);
            }

        });
    }

    /**
     * This is the only loader in this handler that passes the stream through ResponseTransformer
     * before binding it to the activity's lifecycle. The loaded card goes to
     * onBroadcastCardLoaded.
     */
    public void loadBroadcastCard() {
        liveDataManager.getBroadcastCard().compose(new ResponseTransformer<>()).as
                (AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                        Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showBroadcastCard((LiveBroadcastCard) o);
            }

            public void showBroadcastCard(LiveBroadcastCard response) {
                activity.onBroadcastCardLoaded(response);
            }

        }));
    }

    /**
     * Adds no subscribeOn or observeOn calls, so onPkConfigLoaded runs on whatever thread the
     * Observable from getPkConfig emits on.
     */
    public void loadPkConfig(String roomId) {
        liveDataManager.getPkConfig(roomId).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showPkConfig((LivePKConfig) o);
            }

            public void showPkConfig(LivePKConfig response) {
                activity.onPkConfigLoaded(response);
            }

        }));
    }

    /**
     * A type of 2 enters the room at once. Any other type first asks chatManager.checkChat for the
     * ecId and enters only when canChat is true; otherwise the server's msg is shown as a toast.
     * For example, type 1 with canChat false never reaches activity.enterRoom.
     */
    public void enterRoomIfAllowed(String ecId, String anchorUid, String nickname, int type, String roomType) {
        if (type == 2) {
            activity.enterRoom(ecId, anchorUid, nickname, type, roomType);
        } else {
            chatManager.checkChat(ecId).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                    Lifecycle.Event.ON_DESTROY))).subscribe(new BaseObserver() {
                @Override
                public void onNext(Object o) {
                    showChatResult((ChatResult) o);
                }

                public void showChatResult(ChatResult result) {
                    if (result.canChat) {
                        activity.enterRoom(ecId, anchorUid, nickname, type, roomType);
                    } else {
                        CommonUtils.showToast(result.msg);
                    }
                }

            });
        }
    }

    public void loadLiveGames(String anchorUid) {
        liveDataManager.getLiveGames(anchorUid).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showLiveGames((List<LiveGame>) o);
            }

            public void showLiveGames(List<LiveGame> gameList) {
                activity.onLiveGamesLoaded(gameList);
            }

        }));
    }

    /**
     * Nothing is requested until the caller subscribes to the returned proxy. The coin update in
     * doOnNext runs for each emitted user before the caller's own onNext sees it, and observeOn
     * delivers the result to the caller on the Android main thread.
     */
    public ObservableSubscribeProxy<UserInfoLite> loadUserInfo(){
       return userManager.getUserInfo(true, false).doOnNext(userInfoLite -> {
            // 更新用户账户余额
            updateCoin(userInfoLite);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)));
    }

    /**
     * Passes only the coin field to the activity. The throws clause is allowed because RxJava's
     * Consumer, used by doOnNext, may throw Exception.
     */
    private void updateCoin(UserInfoLite lite) throws Exception {
        activity.onCoinChanged(lite.coin);
    }

    /**
     * Returns the request already bound to the activity's ON_DESTROY. The caller has to subscribe
     * to it and handle the SlideLiveRoom result itself.
     */
    public ObservableSubscribeProxy<SlideLiveRoom> loadSlideRoom(String anchorUid, boolean hasActiveTime) {
        return liveDataManager.getSlideRoom(anchorUid, hasActiveTime)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                        Lifecycle.Event.ON_DESTROY)));
    }

    /**
     * Fetches the room with its optional password, subscribing on the io scheduler and delivering
     * on the main thread. The isReload flag decides which follow-up loads run when the fetch
     * succeeds.
     */
    public void loadRoomInfo(String anchorid, boolean isReload,String pwd) {
        liveDataManager.getRoomInfo(anchorid,pwd)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                    Lifecycle.Event.ON_DESTROY)))
                .subscribe((new BaseObserver() {
                    @Override
                    public void onNext(Object o) {
                        showRoomInfo((LiveRoomInfoBean) o);
                    }

                    // The activity receives the room info and then the afterRoomInfoLoaded call
                    // before any follow-up load starts. With isReload false, extra info and
                    // activities are loaded; gifts and config are loaded on every call.
                    public void showRoomInfo(LiveRoomInfoBean response) {
                        activity.onRoomInfoLoaded(response);
                        activity.afterRoomInfoLoaded();
                        if (!isReload) {
                            loadRoomExtraInfo(anchorid);
                            loadRoomActivities(anchorid);
                        }

                        loadRoomGifts(anchorid);
                        loadRoomConfig(anchorid);
                        activity.setShowCostRank(response.showCostRank);
                        activity.setShowOnlineUser(response.showOnlineUser);

                        // The server's slideCacheNum becomes the maximum size of the shared
                        // WatchedRoomList singleton.
                        WatchedRoomList.INSTANCE.setMaxSize(response.slideCacheNum);

                        // Unlike the onUserLevelUp branch, this writes the level from the room
                        // response with no uid check, and it posts the change event every time.
                        UserInfoConfig.getInstance().level = response.level;
                        EventBus.getDefault().post(new UserLevelChangeEvent());
                    }

                    @Override
                    protected boolean onApiError(ApiException error) {
                        // An error code of 200 shows the room-does-not-exist toast and returns
                        // false; every other code returns true. The boolean is returned to
                        // BaseObserver.
                        if (200 == error.getCode()) {
                            CommonUtils.showToast(R.string.room_dont_exist);
                            return false;
                        }
                        return true;
                    }
                })
            );
    }

    /**
     * Called only from the first-load path of loadRoomInfo and from reloadRoomData. The result
     * goes to onRoomActivitiesLoaded on the main thread.
     */
    private void loadRoomActivities(String anchorid) {
        liveDataManager.getRoomActivities(anchorid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                    Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
                @Override
                public void onNext(Object o) {
                    showRoomActivities((LiveRoomActivities) o);
                }

                public void showRoomActivities(LiveRoomActivities response) {
                    activity.onRoomActivitiesLoaded(response);
                }

            })
        );
    }

    /**
     * Runs after every successful room-info fetch, first load or reload, and hands the gifts to
     * onRoomGiftsLoaded.
     */
    private void loadRoomGifts(String anchorid) {
        liveDataManager.getRoomGifts(anchorid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                        Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showRoomGifts((LiveRoomGifts) o);
            }

            public void showRoomGifts(LiveRoomGifts response) {
                activity.onRoomGiftsLoaded(response);
            }

        })
        );
    }

    /**
     * Public and not called anywhere in this handler; it loads the gift list for the anchor and
     * passes it to onLiveGiftsLoaded.
     */
    public void loadLiveGifts(String anchorid){
        liveDataManager.getLiveGifts(anchorid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                        Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showLiveGifts((List<LiveGift>) o);
            }

            public void showLiveGifts(List<LiveGift> response) {
                activity.onLiveGiftsLoaded(response);
            }

        })
        );
    }

    /**
     * The box list is delivered on its own before the full extra-info object, so onBoxListLoaded
     * has run by the time onRoomExtraInfoLoaded is called.
     */
    public void loadRoomExtraInfo(String anchorid) {
        liveDataManager.getRoomExtraInfo(anchorid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                        Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
            @Override
            public void onNext(Object o) {
                showRoomExtraInfo((LiveRoomExtraInfo) o);
            }

            public void showRoomExtraInfo(LiveRoomExtraInfo response) {
                activity.onBoxListLoaded(response.boxList);
                activity.onRoomExtraInfoLoaded(response);
            }

        })
        );
    }

    /**
     * Requests the config with a fixed false second argument. It passes the whole config first and
     * then its msgList to a separate callback.
     */
    private void loadRoomConfig(String anchorid) {
        liveDataManager.getRoomConfig(anchorid, false)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity,
                    Lifecycle.Event.ON_DESTROY))).subscribe((new BaseObserver() {
                @Override
                public void onNext(Object o) {
                    showRoomConfig((LiveRoomConfig) o);
                }

                public void showRoomConfig(LiveRoomConfig response) {
                    activity.onRoomConfigLoaded(response);
                    activity.onRoomMsgListLoaded(response.msgList);
                }

            })
        );
    }

    /**
     * A true isFromLocation makes this a no-op. Otherwise it refreshes extra info, activities and
     * PK config; gifts and config are loaded only through loadRoomInfo.
     */
    public void reloadRoomData(String anchorid, boolean isFromLocation) {
        if (isFromLocation) {
            return;
        }

        loadRoomExtraInfo(anchorid);
        loadRoomActivities(anchorid);
        loadPkConfig(anchorid);
    }
}
