/*
 * Sends one-to-one chat messages through the app's own request layer, then writes the outcome back
 * into the local RongIM store and notifies listeners. For each send, sendMessage reports a
 * SendResult through SendResultDispatcher and stores a copy of the message marked SENT or FAILED
 * through updateSentStatus, which posts an UpdateMessageEvent. It can also insert a local
 * notification message through insertNotification. sendRoomMessage follows the same pattern for
 * room messages, but changes the caller's message directly and reports to an optional Observer.
 * One shared instance exists at a time; bindLifecycle ties it to a LifecycleOwner, whose
 * ON_DESTROY clears that instance.
 */
package com.gj.rong.chat;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.lormedex.calridex.event.RewardShowEvent;
import com.gj.rong.R;
import com.gj.rong.event.UpdateMessageEvent;
import com.gj.rong.message.CustomNotifMessage;
import com.gj.rong.model.CustomExtra;
import com.gj.rong.observer.BaseObserver;
import com.gj.rong.request.ChatRequest;
import com.gj.rong.room.RoomRequest;
import com.gj.rong.room.model.RoomSendResult;
import com.gj.rong.utils.MessageUtils;
import com.zenlemex.chatapp.model.RewardShowBean;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zenlemex.core.log.Logger;
import tv.zenlemex.core.network.exception.ApiException;
import tv.zenlemex.core.network.exception.NetworkException;
import tv.zenlemex.core.util.CommonUtils;

/**
 * 聊天的接口类
 */

public class ChatHttpHelper implements LifecycleObserver {
    private static final String TAG = ChatHttpHelper.class.getSimpleName();
    /**
     * Stays null until bindLifecycle is called. While it is null, sendMessage subscribes without
     * auto-disposal, so callbacks can still run after the screen that started the send is gone.
     */
    private LifecycleOwner lifecycleOwner;
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built object
     * to another thread.
     */
    private static volatile ChatHttpHelper instance;

    public static ChatHttpHelper getInstance() {
        if (instance == null) {
            synchronized (ChatHttpHelper.class) {
                if (instance == null) {
                    instance = new ChatHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call adds this helper as an observer of the given owner. If it is called with two
     * owners, both stay registered and either one's ON_DESTROY clears the singleton, but only the
     * latest owner controls auto-disposal.
     */
    public void bindLifecycle(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Logger.info("mmmm", "ChatHttpHelper onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // After this, getInstance builds a fresh helper with no owner until bindLifecycle runs
        // again. Callers that still hold the old reference keep using the old object.
        instance = null;
        Logger.info("mmmm", "ChatHttpHelper onDestroy");
    }

    /**
     * 发送消息
     *
     * @param userInfo         用户信息
     * @param message          要发送的消息体
     * @param contentType      消息类型
     * @param targetid         目标人id
     * @param content          内容
     * @param picUri           图片
     * @param systemId         为 1 时不支持发送动图
     * @param conversationType 会话类型
     * @param senderId         发送者的id
     */
    public void sendMessage(UserInfo userInfo, Message message, String contentType, String targetid, String content,
                            String picUri, int systemId, Conversation.ConversationType conversationType, String senderId, boolean notice) {
        // A GIF URL is taken from an ImageMessage's extra only when content is also non-empty.
        // Example: extra "x" with content "hi" gives gifUrl "x"; the same extra with empty content
        // gives null, and the image goes out as a normal picture.
        String gifUrl = null;
        if (message.getContent() instanceof ImageMessage) {
            if (((ImageMessage) message.getContent()).getExtra() != null) {
                gifUrl = ((ImageMessage) message.getContent()).getExtra();
                if (TextUtils.isEmpty(content)) {
                    gifUrl = null;
                }
            }
        }
        // When systemId is 1, a GIF is rejected locally and no request is made. The send is
        // reported with neither extra nor error, the stored copy is marked FAILED, and a "not
        // supported" notice is inserted into the conversation.
        if (systemId == 1) {
            if (!TextUtils.isEmpty(gifUrl)) {
                SendResultDispatcher.getInstance().dispatch(new SendResult(null, null, targetid, content, message));
                // The status is set on a copy, so the Message object handed to listeners in
                // SendResult is not changed by this method.
                Message mMessage = MessageUtils.copyMessage(message);
                mMessage.setSentStatus(Message.SentStatus.FAILED);
                updateSentStatus(mMessage);
                insertNotification(CustomNotifMessage.obtainNone(CommonUtils.getString(R.string.gif_no_support_for_live)), userInfo, conversationType, targetid, senderId);
                return;
            }
        }
        Observable<CustomExtra> observable = ChatRequest.getInstance().sendMessage(contentType, targetid, content, picUri, systemId, gifUrl);
        // Wraps the AutoDispose proxy back into an Observable via its subscribe method reference,
        // so the request is disposed when the bound owner reaches ON_DESTROY.
        if (lifecycleOwner != null) {
            observable = Observable.wrap(observable.as(AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))::subscribe);
        }
        observable.subscribe(new BaseObserver<CustomExtra>() {
            @Override
            protected boolean onApiError(ApiException e) {
                // Every API error first reports the error and marks the copy FAILED, before any
                // code-specific handling below.
                Logger.error(TAG, "消息发送失败 targetid:" + targetid + " content:" + content + " pic:" + picUri + " error:" + e.getErrorMsg(), true);
                SendResultDispatcher.getInstance().dispatch(new SendResult(null, e, targetid, content, message));
                Message mMessage = MessageUtils.copyMessage(message);
                mMessage.setSentStatus(Message.SentStatus.FAILED);
                updateSentStatus(mMessage);
                // Codes 10013 and 50202 return false right away and insert no notice. Code 50203
                // returns false only when its data is a JSONObject; otherwise it falls through to
                // return !notice, still without a notice, because the else branch is skipped.
                if (e.getCode() == 10013) {
                    return false;
                }
                if (e.getCode() == 50202) {
                    return false;
                } else if (e.getCode() == 50203) {
                    if (e.getData() != null && e.getData() instanceof JSONObject) {
                        return false;
                    }
                } else if (e.getCode() == 50204) {
                    //有红包来了
                    if (e.getData() != null && e.getData() instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) e.getData();
                        try {
                            // If "redPackedId" is missing, getString throws, the exception is only
                            // printed, and no RewardShowEvent is posted. Either way the method
                            // goes on to return !notice.
                            String red = jsonObject.getString("redPackedId");
                            RewardShowBean bean = new RewardShowBean();
                            bean.taskIds = red;
                            EventBus.getDefault().post(new RewardShowEvent(bean, true));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    //插入到本地
                    if (notice) {
                        CustomNotifMessage customNotifMessage = CustomNotifMessage.obtainNone(e.getMessage());
                        insertNotification(customNotifMessage, userInfo, conversationType,
                                targetid, senderId);
                    }
                }
                // The result given back to BaseObserver is the inverse of notice. For example,
                // notice=true returns false, after the error text has already been inserted as a
                // notice.
                return !notice;
            }

            @Override
            public void onNext(CustomExtra customExtra) {
                Logger.info("mmmm", "过数美成功了");
                // On success the server's CustomExtra goes out with the result, and the copy is
                // marked SENT before any notice is checked.
                SendResultDispatcher.getInstance().dispatch(new SendResult(customExtra, null, targetid, content, message));
                Message mMessage = MessageUtils.copyMessage(message);
                mMessage.setSentStatus(Message.SentStatus.SENT);
                updateSentStatus(mMessage);
                //消息更新了,则插入一条通知
                if (customExtra != null && customExtra.notice != null &&
                        customExtra.notice.show && !TextUtils.isEmpty(customExtra.notice.text)) {
                    CustomNotifMessage customNotifMessage = CustomNotifMessage.obtainNone(customExtra.notice.text);
                    insertNotification(customNotifMessage, userInfo, conversationType,
                            targetid, senderId);
                }
            }

            @Override
            protected boolean onNetworkError(NetworkException e) {
                // A network failure reports a result with both extra and error null, the same
                // shape as the local GIF rejection. The caller's notice flag is ignored here.
                Logger.error(TAG, "消息发送失败" + targetid + "content:" + content + " pic:" + picUri + " onNetworkError", true);
                SendResultDispatcher.getInstance().dispatch(new SendResult(null, null, targetid, content, message));
                Message mMessage = MessageUtils.copyMessage(message);
                mMessage.setSentStatus(Message.SentStatus.FAILED);
                updateSentStatus(mMessage);
                return super.onNetworkError(e);
            }
        });
    }


    /**
     * 更新消息
     */
    private void updateSentStatus(final Message message) {
        // Stores the new status in the local RongIM database. UpdateMessageEvent is posted only
        // after that write succeeds, so a failed write leaves the UI unrefreshed.
        RongIMClient.getInstance().setMessageSentStatus(message, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                EventBus.getDefault().post(new UpdateMessageEvent(message));
                Logger.info("mmmm", "更新数据成功了:" + message.getMessageId());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.info("mmmm", "更新数据失败了");
            }
        });
    }

    /**
     * 往会话里面插入通知类型的消息
     */
    private void insertNotification(final CustomNotifMessage customNotifMessage,
                                    UserInfo userInfo,
                                    Conversation.ConversationType conversationType,
                                    String targetId, String senderId) {
        // The user info is attached to the notice before insertion. The notice is then inserted as
        // an incoming message from senderId in the target conversation, and on success the stored
        // message is posted so the list can refresh.
        customNotifMessage.setUserInfo(userInfo);
        RongIMClient.getInstance().insertIncomingMessage(conversationType, targetId,
                senderId,
                new Message.ReceivedStatus(1),
                customNotifMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        EventBus.getDefault().post(new UpdateMessageEvent(message));
                        Logger.info("mmm", "往左侧插入通知成功, 刷新界面:" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "往左侧插入通知成功:" + customNotifMessage);
                    }
                });
    }


    /**
     * 发送聊天室消息
     */
    public void sendRoomMessage(final Message message, String roomId, final String fromId, final String toId, final int type, String text, String imgId, String audio, String videoId, final Observer<RoomSendResult> callback) {
        // Unlike sendMessage, this request is not tied to any lifecycle, and callback may be null.
        RoomRequest.getInstance().sendMessage(roomId, fromId, toId, type, text, imgId, audio, videoId)
                .subscribe(new BaseObserver<RoomSendResult>() {
                    @Override
                    protected boolean onApiError(ApiException e) {
                        // This changes the caller's message directly. Only non-chatroom messages
                        // are written back to local storage.
                        message.setSentStatus(Message.SentStatus.FAILED);
                        if (message.getConversationType() != Conversation.ConversationType.CHATROOM)
                            MessageUtils.updateMessage(message);
                        if (callback != null) {
                            callback.onError(e);
                        }
                        // Returns false for codes 50202 and 50203 and true for every other code.
                        // The callback is told about the error in all cases.
                        return !(e.getCode() == 50202 || e.getCode() == 50203);
                    }

                    @Override
                    public void onNext(RoomSendResult result) {
                        message.setSentStatus(Message.SentStatus.SENT);
                        if (message.getConversationType() != Conversation.ConversationType.CHATROOM)
                            MessageUtils.updateMessage(message);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }

                    @Override
                    protected boolean onNetworkError(NetworkException e) {
                        message.setSentStatus(Message.SentStatus.FAILED);
                        if (message.getConversationType() != Conversation.ConversationType.CHATROOM)
                            MessageUtils.updateMessage(message);
                        if (callback != null) {
                            callback.onError(e);
                        }
                        return super.onNetworkError(e);
                    }
                });
        //聊天室不需要存储 delete掉
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            // The local chatroom message is deleted right after subscribing, without waiting for
            // the send result.
            int msgIds[] = new int[]{message.getMessageId()};
            RongIMClient.getInstance().deleteMessages(msgIds, null);
        }
    }

}
