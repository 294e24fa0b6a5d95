/*
 * Coordinates one-to-one audio and video calls through a single shared instance. A call starts
 * with prepareCall, which sends a request over the socket. The answer arrives on the message bus
 * and either opens the outgoing call screen or shows a recharge dialog. startCall then logs into a
 * Zego room, publishes the local stream, plays remote streams, and starts the heartbeat and
 * duration timers. Stop and missed-coin messages reset the call and post a call record, and all
 * progress reaches the registered CallListener objects. releaseCallResources tears down the
 * engine, the subscriptions and the timers, depending on isPlaying and retainCall.
 */
package com.calridex.audiochat.onevone.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.TextureView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormedex.calridex.event.CallRecordEvent;
import com.lormedex.calridex.event.MainEvent;
import com.lormedex.social.callback.PlayerCallback;
import com.lormedex.social.callback.PublishCallback;
import com.lormedex.social.callback.RoomCallback;
import com.calridex.audiochat.R;
import com.calridex.audiochat.onevone.activity.ChatCallActivity;
import com.calridex.audiochat.onevone.models.OVOStopCallModel;
import com.calridex.audiochat.onevone.models.OnMissCoinResult;
import com.calridex.audiochat.onevone.models.OnRequestCall;
import com.calridex.audiochat.onevone.models.OnStopCallResult;
import com.calridex.audiochat.onevone.service.CallService;
import com.calridex.audiochat.onevone.socket.CallCommands;
import com.calridex.audiochat.onevone.viewmodel.CallViewModel;
import com.calridex.audiochat.onevone.zego.ZegoManager;
import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.common.AppConfig;
import com.gj.basemodule.common.WebConstants;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.basemodule.route.service.ChatNormalService;
import com.gj.basemodule.ui.dialog.CommonDialog;
import com.gj.basemodule.utils.TimeUtils;
import com.gj.basemodule.websocket.service.WebSocketManager;
import com.gj.rong.fragment.FirstRechargeDialogFragment;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.zenlemex.core.log.Logger;
import tv.zenlemex.core.message.MessageBus;
import tv.zenlemex.core.message.MessageCallback;
import tv.zenlemex.core.message.MessageInfo;
import tv.zenlemex.core.util.CommonUtils;

/**
 *
 * 打电话管理器
 *
 */
public class ChatCallManager {
    private static final String LOG_TAG = "ChatCallManager";
    /**
     * Created lazily by getInstance; the private constructor means every caller shares this one
     * object and its call state.
     */
    private static ChatCallManager instance;
    /**
     * Set by setPeerInfo; postCallRecord uses it as the receiver when the current user started the
     * call.
     */
    private String peerId;

    /**
     * Receives call progress from the manager; onCallEvent returns a flag, and for the violation
     * stop message a true return ends delivery to the remaining listeners.
     */
    public interface CallListener {
        void onCallTimeUpdated(String timeStr);

        void onStreamChanged(String streamId,boolean isPublish);

        void onRemoteVideoToggled(boolean videoOff);

        boolean onCallEvent(int event, String msg);

        void onCallMessage(String message);

        void onMissCoinImage(String img);

        void onCallReset();
    }

    /**
     * 通话持续时间
     */
    private long callDuration = 1;
    /**
     * Non-null exactly while the once-per-second duration task is scheduled; startDurationTimer
     * creates it only when null and cancelDurationTimer nulls it.
     */
    private Timer durationTimer;
    /**
     * Created on the first addCallback and set back to null when the last listener is removed, so
     * every loop first checks for null; the copy-on-write list lets a listener remove itself
     * during a notification loop.
     */
    private List<CallListener> callbacks;
    private Timer heartbeatTimer;
    /**
     * Holds the callee of the pending request from prepareCall; request responses are ignored
     * while it is null.
     */
    private String callTargetId;
    /**
     * Weak so the manager does not keep a finished screen alive; the response handler checks it
     * before showing any dialog.
     */
    private WeakReference<BaseMFragmentActivity> activityRef;
    /**
     * Wall-clock start of the call, back-dated by the already counted duration so the elapsed time
     * continues from callDuration.
     */
    private long startTime;
    /**
     * Counts consecutive failed publish attempts since the last successful publish state; see the
     * publisher callback in startCall.
     */
    private int publishRetries;
    /**
     * Id of the last remote stream passed to startPlaying, reused by startCall and
     * renderCurrentStream.
     */
    private String streamId;
    /**
     * Type passed to the last startCall; together with isPlaying it stops a repeat startCall of
     * the same type from rebuilding the room.
     */
    private int callType;
    private boolean isVideoCall = false;
    private Timer reserveTimer;
    /**
     * Non-null while the first-recharge dialog is shown; its dismiss listener clears it, so only
     * one such dialog appears at a time.
     */
    private FirstRechargeDialogFragment rechargeDialog;

    /**
     * 心跳控制开关
     */
    private boolean heartbeatEnabled = false;

    /**
     * Set by the onMissCoin message and cleared by startCall or clearMissedCoin(true).
     */
    private boolean missedCoin;
    /**
     * Becomes true once a remote stream is handled in startPlaying and false on reset or release.
     * It changes how startCall, setCallDuration, releaseCallResources and isCallActive behave.
     */
    private boolean isPlaying;

    /**
     * 视频配置
     */
    private boolean localVideoOn = true;
    /**
     * These flags mirror the current media settings for screens to read; resetFlags returns all
     * four to true.
     */
    private boolean remoteVideoOn = true;
    private boolean micEnabled = true;
    private boolean speakerOn = true;

    /**
     * 是否保留通话
     */
    private boolean retainCall;
    /**
     * True while the message-bus subscriptions exist; it keeps registerMessageListeners from
     * subscribing twice and lets prepareCall resubscribe after a release.
     */
    private boolean listening = false;

    private CallViewModel callViewModel;

    /**
     * Subscribes to call messages, creates the view model and registers for EventBus so that
     * onMainEvent receives MainEvent on the main thread.
     */
    private ChatCallManager() {
        registerMessageListeners();
        callViewModel = new CallViewModel();
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked creation so concurrent first calls construct only one manager.
     */
    public static ChatCallManager getInstance() {
        if (instance == null) {
            synchronized (ChatCallManager.class) {
                if (instance == null) {
                    instance = new ChatCallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void initialize() {
        Logger.info(LOG_TAG, "ChatCallManger ----- ");
        // The socket manager is initialised before the call service starts.
        WebSocketManager.getInstance().init(CommonUtils.getContext());
        startCallService();
    }

    /**
     * 启动打电话服务
     */
    public void startCallService() {
        Intent service = new Intent(CommonUtils.getContext(), CallService.class);
        CommonUtils.getContext().startService(service);
    }

    public CallViewModel getCallViewModel() {
        return callViewModel;
    }

    /**
     * 启动心跳
     */
    public void startHeartbeat() {
        // Runs only when setPeerInfo enabled heartbeats and no timer exists yet; it fires at once
        // and then every 20 000 ms.
        if (heartbeatEnabled && null == heartbeatTimer) {
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 发送心跳
                    CallCommands.sendCallHeartbeat();
                }
            }, 0, 20000);
        }
    }

    /**
     * 停止心跳
     */
    public synchronized void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * 重置通话状态
     */
    public synchronized void resetCallState() {
        // Ends the media side of a call but keeps listeners and message subscriptions, so the same
        // manager can start another call.
        isPlaying = false;

        ZegoManager.getInstance().getLiveRoom().stopPublishing();
        ZegoManager.getInstance().getLiveRoom().logoutRoom();

        stopHeartbeat();
        cancelDurationTimer();
        // The duration starts again at 1 second, matching the field's initial value.
        callDuration = 1;
        // Listeners are told last, after media and timers have stopped.
        if (null != callbacks && callbacks.size() > 0) {
            for (CallListener cb : callbacks) {
                cb.onCallReset();
            }
        }
    }
    /**
     * 请求打电话
     *
     * @param activity
     * @param beId     对方ID
     * @param isVoice  是否语音
     */
    public void prepareCall(BaseMFragmentActivity activity, String beId, boolean isVoice) {
        // releaseCallResources may have dropped the subscriptions; they must exist again before
        // the response to this request arrives.
        if (!listening) {
            registerMessageListeners();
        }

        // Voice maps to type 0 and video to 1; the response handler applies the same mapping,
        // where type 0 opens the screen as a voice call.
        int type = isVoice ? 0 : 1;
        CallCommands.sendRequestCall(beId, type);
        this.callTargetId = beId;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 监听请求打电话的响应
     */
    public void registerRequestListener() {
        // Every call adds another subscription under the tag onRequestCall.
        // registerMessageListeners calls it only when listening is false, so there is one per
        // listening period.
        MessageBus.getInstance().subscribe(new MessageCallback<OnRequestCall>(OnRequestCall.class) {

            @Override
            public void onReceive(MessageInfo info, OnRequestCall message) {
                // A response with no pending request (for example after one was already handled)
                // is dropped.
                if (callTargetId == null) {
                    return;
                }

                // Error code "0" opens the outgoing call screen for the stored target.
                if ("0".equals(message.errno)) { // 成功
                    int type = message.data.getType();
                    ChatCallActivity.start(CommonUtils.getContext(), callTargetId, ChatCallActivity.MODE_OUTGOING, type == 0);
                } else if ("101".equals(message.errno)) { // 余额不足
                    // Code 101 means no balance; nothing is shown if the screen is gone or
                    // closing. This early return leaves callTargetId set.
                    if (null == activityRef || null == activityRef.get()
                            || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                        return;
                    }

                    // The underlined no_jump text is passed as extra text only to the dialog used
                    // outside check mode.
                    String noJump = CommonUtils.getString(R.string.no_jump);
                    SpannableString ss = new SpannableString(noJump);
                    ss.setSpan(new UnderlineSpan(), 0, noJump.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // In check mode the dialogs have no task-center button and the first-recharge
                    // dialog is created with false; otherwise it gets true and the plain dialog
                    // offers the task center.
                    if (AppConfig.getInstance().isCheckMode()) {
                        // A first-recharge image with data type 1 chooses the image dialog, and
                        // the null check keeps a second one from stacking; any other 101 response
                        // shows the plain balance dialog.
                        if (message.data.getImg() != null && message.data.getType() == 1) {
                            if (rechargeDialog == null) {
                                rechargeDialog = FirstRechargeDialogFragment.Factory.create(message.data.getImg(), false, dialog -> clearDialogOnDismissCheck(dialog));
                                rechargeDialog.show(activityRef.get().getSupportFragmentManager(), "firstRechargeDialog");
                            }
                        } else {
                            new CommonDialog.CommonDialogBuilder(activityRef.get())
                                    .setMessage(R.string.call_no_balance_msg)
                                    .setTitle(R.string.call_no_balance_title)
                                    .setNegativeText(R.string.cancel)
                                    .setPositiveText(R.string.recharge)
                                    .setPositiveListener(v -> openRechargeListFromCheck(v))
                                    .build()
                                    .show();

                        }
                    } else {
                        if (message.data.getImg() != null && message.data.getType() == 1) {
                            if (rechargeDialog == null) {
                                rechargeDialog = FirstRechargeDialogFragment.Factory.create(message.data.getImg(), true, dialog -> clearDialogOnDismiss(dialog));
                                rechargeDialog.show(activityRef.get().getSupportFragmentManager(), "firstRechargeDialog");
                            }
                        } else {
                            new CommonDialog.CommonDialogBuilder(activityRef.get())
                                    .setMessage(R.string.call_no_balance_msg)
                                    .setTitle(R.string.call_no_balance_title)
                                    .setExtraText(ss)
                                    .setNegativeText(R.string.go_task)
                                    .setPositiveText(R.string.recharge)
                                    .setPositiveListener(v -> openRechargeList(v))
                                    .setNegativeListener(v -> openTaskCenter(v))
                                    .build()
                                    .show();
                        }
                    }
                } else {
                    // For any other error code the server's message is shown as a toast.
                    CommonUtils.showToast(message.msg);
                }

                // Clearing the target marks the request as handled, so a later duplicate response
                // is ignored.
                callTargetId = null;
            }

            // Clearing the field on dismiss lets the next no-balance response show the dialog
            // again.
            private void clearDialogOnDismissCheck(DialogInterface dialog) {
                rechargeDialog = null;
            }
            // Opens the recharge list as a web page from the application context.
            private void openRechargeListFromCheck(View v) {
                ARouter.getInstance()
                        .navigation(ChatNormalService.class)
                        .openWebPage(CommonUtils.getContext(),
                                WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL), true);
            }

            private void clearDialogOnDismiss(DialogInterface dialog) {
                rechargeDialog = null;
            }
            private void openRechargeList(View v) {
                ARouter.getInstance()
                        .navigation(ChatNormalService.class)
                        .openWebPage(CommonUtils.getContext(),
                                WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL), true);
            }
            // Opens the task center page from the screen that made the request.
            private void openTaskCenter(View v) {
                Logger.debug("mmm", "做任务");
                String url = WebConstants.getFullWebMDomain(WebConstants.GET_TASK_CENTER_URL);
                ARouter.getInstance()
                        .navigation(ChatNormalService.class)
                        .openWebPage(activityRef.get(), url, false);
            }
        }, "onRequestCall", this);
    }

    /**
     * 开启服务
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        // Any MainEvent starts the call service again.
        startCallService();
    }

    /**
     * 播放远端视频
     *
     * @param streamId
     */
    public void playStreamVideo(String streamId,TextureView textureView) {
        // Rendering is delegated to the view model; the TextureView is the target for the remote
        // picture.
        callViewModel.playStreamVideo(streamId,textureView);
    }

    /**
     * 设置播放远端视频
     *
     * @param on
     */
    public void setRemoteVideoOn(boolean on) {
        // The view model applies the change first, then the flag is recorded for isRemoteVideoOn.
        callViewModel.setRemoteVideoOn(on);
        remoteVideoOn = on;
    }

    /**
     * 设置开始/关闭本地视频
     *
     * @param on
     */
    public void setLocalVideoOn(boolean on) {
        callViewModel.setLocalVideoOn(on);
        localVideoOn = on;
    }

    public void stopStreamVideo(@NotNull String streamId,@NotNull TextureView textureView) {
        callViewModel.stopStreamVideo(streamId,textureView);
    }

    public boolean isRendering(@NotNull TextureView textureView) {
       return callViewModel.isRendering(textureView);
    }

    public void stopPreview() {
        callViewModel.stopPreview();
    }

    /**
     * 开始通话记时
     */
    public void startDurationTimer() {
        // A second start while running does nothing, so the tick rate never doubles.
        if (null == durationTimer) {
            durationTimer = new Timer();
            // Example: with callDuration 1 the start is placed 1000 ms ago and the first tick
            // reports 1 s; after setCallDuration(90) the first tick reports 90 s.
            startTime = System.currentTimeMillis() - callDuration * 1000;

            Logger.info(LOG_TAG, " startTime ---- mStatTime : " + startTime + " mCallTime : " + callDuration);

            durationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Elapsed time comes from the wall clock, not from counting ticks, so a late
                    // tick does not drift the displayed time.
                    callDuration = (System.currentTimeMillis() - startTime) / 1000;
                    final String timeStr = TimeUtils.formatDuration(callDuration);
                    // A local copy is taken because removeCallback can set the field to null
                    // between the check and the loop.
                    final List<CallListener> listeners = callbacks;
                    if (null != listeners && listeners.size() > 0) {
                        for (CallListener cb : listeners) {
                            cb.onCallTimeUpdated(timeStr);
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private void cancelDurationTimer() {
        if (null != durationTimer) {
            durationTimer.cancel();
            durationTimer = null;
        }
    }

    /**
     * Seeds the elapsed time before a stream plays; once playing the value is ignored, and it only
     * takes effect at the next startDurationTimer.
     */
    public void setCallDuration(long callTime) {
        if(!isPlaying){
            callDuration =callTime;
        }
    }

    /**
     * 发送打电话记录消息
     */
    public void postCallRecord(String uF, long duration, int deltaScore) {
        // The receiver is the peer when the current user is the caller, otherwise the current
        // user. Example: with current id 7, uF "7" gives peerId, and uF "9" gives "7".
        String uT = UserInfoConfig.getInstance().id.equals(uF) ? peerId : UserInfoConfig.getInstance().id;
        // The label is the video or audio call text followed by the formatted duration.
        String timeString = CommonUtils.getString(isVideoCall ? R.string.video_call : R.string.call_msg_audio) + TimeUtils.formatDuration(duration);
        CallRecordEvent callRecordEvent = new CallRecordEvent(uF, uT, timeString, isVideoCall, deltaScore);
        EventBus.getDefault().post(callRecordEvent);
    }

    /**
     * 设置视频
     *
     * @param isVideoCall
     */
    public void setVideoCall(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    /**
     * 设置对方ID
     *
     * @param enableHeartbeat
     * @param peerId
     */
    public void setPeerInfo(String peerId, boolean enableHeartbeat) {
        // Also decides whether startHeartbeat will run for the coming call.
        this.peerId = peerId;
        this.heartbeatEnabled = enableHeartbeat;
    }

    /**
     * 添加回调
     *
     * @param callback
     */
    public void addCallback(CallListener callback) {
        if (null == callbacks) {
            callbacks = new CopyOnWriteArrayList<>();
        }

        callbacks.add(callback);
    }

    /**
     * 移除回调
     *
     * @param callback
     */
    public void removeCallback(CallListener callback) {
        if (null != callbacks && callbacks.size() > 0) {
            // An emptied list becomes null so every null-or-empty check treats it as having no
            // listeners.
            callbacks.remove(callback);

            if (callbacks.size() == 0) {
                callbacks = null;
            }
        }
    }

    /**
     * Puts all four media flags back to on.
     */
    private void resetFlags() {
        localVideoOn = true;
        remoteVideoOn = true;
        micEnabled = true;
        speakerOn = true;
    }

    /**
     * 把不需要了的资源释放掉
     */
    public void releaseCallResources() {
        // With no stream playing, the engine is released and subscriptions are dropped; listening
        // false makes the next prepareCall subscribe again.
        if (!isPlaying) {
            ZegoManager.getInstance().release();

            MessageBus.getInstance().unregister(this);
            listening = false;
            resetFlags();
        }

        // Unless the call is being kept (retainCall), timers, flags, socket reconnection and the
        // Zego room are all torn down.
        if (!retainCall) {
            isPlaying = false;

            stopHeartbeat();
            cancelDurationTimer();

            callDuration = 1;
            resetFlags();
            WebSocketManager.getInstance().setAutoReconnect(false);


            // The callbacks are cleared before stopping, so the publisher retry handler set in
            // startCall can no longer republish during teardown.
            ZegoManager.getInstance().getLiveRoom().setZegoLivePublisherCallback(null);
            ZegoManager.getInstance().getLiveRoom().setZegoRoomCallback(null);

            ZegoManager.getInstance().getLiveRoom().stopPublishing();
            // 退出房间
            ZegoManager.getInstance().getLiveRoom().logoutRoom();
            ZegoManager.getInstance().getLiveRoom().setZegoLivePlayerCallback(null);
        }
    }
    /**
     * The type becomes both the room id and the suffix of the local stream id.
     */
    public void startCall(final int type) {
        Logger.debug(LOG_TAG, "startCall " + type + "    isPlaying:" + isPlaying);

        // 防止重复初始化
        if (isPlaying && callType == type) {
            if (null != callbacks && callbacks.size() > 0) {
                for (CallListener cb : callbacks) {
                    cb.onStreamChanged(streamId,true);
                }
            }

            return;
        }

        // A new call starts with no missed-coin flag and no failed publish attempts.
        missedCoin = false;
        publishRetries = 0;

        callType = type;

        // Playback volume is set to 100 and the microphone is turned on, so each call begins with
        // audio both ways.
        ZegoManager.getInstance().getLiveRoom().setPlayVolume(100);
        ZegoManager.getInstance().getLiveRoom().enableMic(true);

        // Player callbacks must be set before login, because playing starts as soon as login
        // completes.
        initPlayerCallbacks();

        // --- 在zego中登陆房间 ---
        final String streamId = "s-" + UserInfoConfig.getInstance().id + "-" + type;

        // 发布者状态回调
        ZegoManager.getInstance().getLiveRoom().setZegoLivePublisherCallback(new PublishCallback() {
            @Override
            public void onPublishStateUpdate(int state, String streamId, HashMap<String, Object> info) {
                Logger.debug(LOG_TAG, "publish status = " + state);
                // State 0 resets the count; any other state republishes until the count passes 2.
                // Three failures in a row cause three retries, and a further failure shows the
                // error toast instead.
                if (0 == state) {
                    // A good publish starts the count again.
                    publishRetries = 0;
                }
                if (publishRetries > 2) {
                    CommonUtils.showToast(R.string.call_calling_err);
                } else if (0 != state) {
                    ++publishRetries;
                    startPublishing(streamId);
                }
            }
        });

        // The room id is the call type as text, for example "1" for video.
        ZegoManager.getInstance().getLiveRoom().loginRoom("" + type, null, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                Logger.debug(LOG_TAG, "loginRoom code = " + errorCode + " stream id = " + streamId);
                // On a failed login the method stops without publishing or playing.
                if (0 != errorCode) {
                    return;
                }
                com.orhanobut.logger.Logger.d("开始推流：" + streamId);
                // The local stream is published first, then every stream already in the room is
                // played.
                startPublishing(streamId);

                playStreams(streamList);
            }
        });

        // 房间状态回调
        ZegoManager.getInstance().getLiveRoom().setZegoRoomCallback(new RoomCallback() {
            /**
             * 已有流状态更新回调
             * @param updateType
             * @param streamList
             * @param roomId
             */
            @Override
            public void onStreamUpdated(int updateType, @Nullable ZegoStreamInfo[] streamList, @Nullable String roomId) {
                Logger.debug(LOG_TAG, "ZegoRoomCallback type = " + updateType);
                // Code 2001 is treated as streams added and 2002 as streams removed; any other
                // code is only logged.
                if (updateType == 2001) {
                    // 添加并开始拉流
                    playStreams(streamList);
                } else if (updateType == 2002) {
                    stopPlayingStreams(streamList);
                } else {
                     com.orhanobut.logger.Logger.t(LOG_TAG).w("未知的流，stream type : $type",new Object[0]);
                }
            }
        });
        //心跳策略和计时
        // 启动心跳
        getInstance().startHeartbeat();

        // 开始通话记时
        getInstance().startDurationTimer();
    }
    private void startPublishing(final String streamId) {
        // Echo cancellation with a headset is enabled before every publish, including retries.
        ZegoManager.getInstance().getLiveRoom().enableAECWhenHeadsetDetected(true);
        ZegoManager.getInstance().getLiveRoom().startPublishing(streamId, "", 0);
    }

    private void stopPlayingStreams(@Nullable ZegoStreamInfo[] streamList) {
        // A null stream list is ignored.
        if (streamList == null) {
            return;
        }
        for (ZegoStreamInfo info : streamList) {
            ZegoManager.getInstance().getLiveRoom().stopPlayingStream(info.streamID);
        }
    }

    private void playStreams(@Nullable ZegoStreamInfo[] streamList) {
        if (streamList == null) {
            return;
        }
        for (ZegoStreamInfo info : streamList) {
            String streamId = info.streamID;
            // Streams without an id are skipped.
            if (streamId != null) {
                startPlaying(streamId);
            }
        }
    }

    private void startPlaying(final String streamId) {

        // With several streams the last one played is the one remembered.
        this.streamId = streamId;
        // --- 拉流 BEGIN ---
        Logger.debug(LOG_TAG, "startPlay streamId : " + streamId);
        // From here on the call counts as connected.
        isPlaying = true;
        // For video, listeners render the stream into their own view through playStreamVideo; for
        // voice it plays at once with video off and audio on.
        if(isVideoCall){
            if(null != callbacks && callbacks.size() >0){
                for(CallListener cb :callbacks){
                    cb.onStreamChanged(streamId,false);
                }
            }
        }else {
            ZegoManager.getInstance().getLiveRoom().startPlayingStream(streamId, null);
            ZegoManager.getInstance().getLiveRoom().activateVideoPlayStream(streamId, false);
            ZegoManager.getInstance().getLiveRoom().activateAudioPlayStream(streamId,true);
        }
    }

    /**
     * Reads isVideoCall, so setVideoCall must run before startCall.
     */
    protected void initPlayerCallbacks() {
        // 注册监听对方摄像头状态
        if(isVideoCall){
            // Camera state 1 tells listeners the remote video is off, and the first rendered
            // remote frame tells them it is on.
            ZegoManager.getInstance().getLiveRoom().setZegoLivePlayerCallback(new PlayerCallback() {
                @Override
                public void onRemoteCameraStatusUpdate(@Nullable String streamId, int state, int reason) {
                    Logger.warn(LOG_TAG, "画面变化了, isClose =  ${state==1}");
                    if(null != callbacks&&callbacks.size()>0){
                        for(CallListener cb :callbacks){
                            cb.onRemoteVideoToggled(state == 1);
                        }
                    }
                }
                @Override
                public void onRenderRemoteVideoFirstFrame(@Nullable String streamId) {
                    Logger.warn(LOG_TAG, "收到对端的首帧了》。。。。。。");
                    if (null != callbacks && callbacks.size() > 0) {
                        for (CallListener cb : callbacks) {
                            cb.onRemoteVideoToggled(false);
                        }
                    }
                }
            });

        }else {
            // A voice call turns local video off through the view model and records the flag.
            setLocalVideoOn(false);
        }
    }
    public void registerMessageListeners() {
        // 已注册过了
        if (listening) {
            // Guards against duplicate subscriptions, which would deliver every message twice.
            return;
        }

        // The four subscriptions below use this object as owner, so unregister(this) in
        // releaseCallResources drops them together.
        MessageBus.getInstance().register(this);

        // 请求打电话响应
        registerRequestListener();

        // 停止通话
        MessageBus.getInstance().subscribe(new MessageCallback<OnStopCallResult>(OnStopCallResult.class) {
            @Override
            public void onReceive(MessageInfo info, OnStopCallResult message) {
                OVOStopCallModel data = message.data;
                // A stop message without data is ignored entirely: no reset and no record.
                if (null == data) {
                    return;
                }

                // Type 0 is a normal end, 1 no balance and 2 a violation. The first two send event
                // 0 and the violation sends event 1; without listeners the text is shown as a
                // toast.
                if (data.type == 0) { // 正常结束
                    // 非电话没接／超时没接
                    if (!"phone".equals(data.extra) && !"timeout".equals(data.extra)) {
                        if (null != callbacks && callbacks.size() > 0) {
                            for (CallListener cb : callbacks) {
                                cb.onCallEvent(0, CommonUtils.getString(R.string.call_hung_up_other));
                            }
                        } else {
                            CommonUtils.showToast(R.string.call_hung_up_other);
                        }
                    }
                } else if (data.type == 1) { // 币不够
                    if (null != callbacks && callbacks.size() > 0) {
                        for (CallListener cb : callbacks) {
                            cb.onCallEvent(0, CommonUtils.getString(R.string.call_no_balance));
                        }
                    } else {
                        CommonUtils.showToast(R.string.call_no_balance);
                    }
                } else if (data.type == 2) { // 违规
                    if (null != callbacks && callbacks.size() > 0) {
                        for (CallListener cb : callbacks) {
                            if (cb.onCallEvent(1, CommonUtils.getString(R.string.illegal_content))) {
                                break;
                            }
                        }
                    } else {
                        CommonUtils.showToast(R.string.illegal_content);
                    }
                }

                // Whatever the type, including unknown ones, the call is reset and a record is
                // posted.
                resetCallState();
                postCallRecord(data.fromUid, data.duration, data.intimacy);
            }
        }, "stopCall", this);

        // 通话被停止
        MessageBus.getInstance().subscribe(new MessageCallback<OnStopCallResult>(OnStopCallResult.class) {
            @Override
            public void onReceive(MessageInfo info, OnStopCallResult message) {
                OVOStopCallModel data = message.data;

                // Unlike stopCall, the reset happens even when the message has no data; only the
                // record needs data.
                resetCallState();
                if (null != data) {
                    postCallRecord(data.fromUid, data.duration, data.intimacy);
                }

                // 非电话没接／超时没接
                if (null == data || (!"phone".equals(data.extra) && !"timeout".equals(data.extra))) {
                    if (null != callbacks && callbacks.size() > 0) {
                        for (CallListener cb : callbacks) {
                            cb.onCallEvent(0, CommonUtils.getString(R.string.call_cancle));
                        }
                    } else {
                        CommonUtils.showToast(R.string.call_cancle);
                    }
                }
            }
        }, "onStopCall", this);

        MessageBus.getInstance().subscribe(new MessageCallback<OnMissCoinResult>(OnMissCoinResult.class) {
            @Override
            public void onReceive(MessageInfo info, OnMissCoinResult message) {
                // The flag is set even when no listener is registered, so a screen can read it
                // later through isMissedCoin.
                missedCoin = true;

                if (null != callbacks && callbacks.size() > 0) {
                    // Type 1 with data passes the image to listeners; otherwise the server's
                    // message text is passed.
                    if (null != message.data && message.data.type == 1) {
                        for (CallListener cb : callbacks) {
                            cb.onMissCoinImage(message.data.img);
                        }
                    } else {
                        for (CallListener cb : callbacks) {
                            cb.onCallMessage(message.msg);
                        }
                    }
                }
            }
        }, "onMissCoin", this);

        listening = true;
    }
    public String getPeerId() {
        return peerId;
    }

    public void setRetainCall(boolean retainCall) {
        this.retainCall = retainCall;
    }

    public boolean isRetainCall() {
        return retainCall;
    }

    public boolean isVideoCall() {
        return isVideoCall;
    }

    public boolean isMissedCoin() {
        return missedCoin;
    }

    public void clearMissedCoin(boolean reset) {
        // Passing false leaves the flag unchanged.
        if (reset) {
            missedCoin = false;
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getCallType() {
        return callType;
    }

    public void renderCurrentStream(TextureView view) {
        // Renders only if a remote stream has already been played and a view is given.
        if (!TextUtils.isEmpty(streamId) && null != view) {
            playStreamVideo(streamId,view);
        }
    }

    public void updateCallTime() {
        // Pushes the current duration at once instead of waiting for the next tick.
        final String timeStr = TimeUtils.formatDuration(callDuration);
        if (null != callbacks && callbacks.size() > 0) {
            for (CallListener cb : callbacks) {
                cb.onCallTimeUpdated(timeStr);
            }
        }
    }

    public boolean isCallActive() {
        // True only for a connected call that is also being kept.
        return isPlaying && retainCall;
   }

    public boolean isLocalVideoOn() {
        return localVideoOn;
    }

    public boolean isRemoteVideoOn() {
        return remoteVideoOn;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean on) {
        // The engine is switched first, then the flag is recorded.
        ZegoManager.getInstance().getLiveRoom().setBuiltInSpeakerOn(on);
        speakerOn = on;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean enabled) {
        this.micEnabled = enabled;
        ZegoManager.getInstance().getLiveRoom().enableMic(micEnabled);
    }

    /**
     * Updates only the flag, without touching the view model, unlike setLocalVideoOn.
     */
    public void setLocalVideoFlag(boolean on) {
        localVideoOn = on;
    }

    /**
     * Updates only the flag, without touching the view model, unlike setRemoteVideoOn.
     */
    public void setRemoteVideoFlag(boolean on) {
        remoteVideoOn = on;
    }

    public void stopSocketService() {
        // Disconnects the socket used for call commands.
        WebSocketManager.getInstance().disconnect();
    }
}
