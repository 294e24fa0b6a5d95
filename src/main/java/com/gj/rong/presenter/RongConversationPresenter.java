/*
 * Runs one chat screen on top of the RongIM client: it keeps the in-memory message list the view
 * shows, pages in history, sends text, image and GIF content, and stores local gift, notification
 * and moment messages. The constructor binds the view and joins its lifecycle, so EventBus
 * registration and the send-result subscription start at ON_CREATE and end at ON_DESTROY.
 * setConversation has to run before the load and send methods, since many of them read the
 * conversation's type and target id without a null check. Outgoing content is first stored locally
 * as SENDING to get a message id, then passed either to a session interceptor or to
 * ChatHttpHelper. EventBus events and RongIM callbacks fold messages into the list by id through
 * updateMessage, while SendResultDispatcher results drive the intimacy, balance and error dialogs.
 */
package com.gj.rong.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LiveRoomGifts;
import com.gj.basemodule.common.AppConfig;
import com.gj.basemodule.common.WebConstants;
import com.gj.basemodule.db.AppDatabase;
import com.gj.basemodule.db.dao.IMUserInfoDao;
import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.basemodule.route.service.ChatNormalService;
import com.gj.rong.R;
import com.gj.rong.ChatSessionManager;
import com.gj.rong.bean.RongModel;
import com.gj.rong.chat.ChatHttpHelper;
import com.gj.rong.chat.ListCache;
import com.gj.rong.chat.SendResult;
import com.gj.rong.chat.SendResultDispatcher;
import com.gj.rong.contract.ConversationContract.ConversationPresenter;
import com.gj.rong.contract.ConversationContract.RongConversationView;
import com.gj.rong.conversations.provider.GroupConversationProvider;
import com.gj.rong.conversations.provider.SystemConversationProvider;
import com.gj.rong.data.MessageQuery;
import com.gj.rong.data.ReplyStore;
import com.gj.rong.data.RongApi;
import com.gj.rong.event.EditUserInfoEvent;
import com.gj.rong.event.NewConversationEvent;
import com.gj.rong.event.RealVerifyEvent;
import com.gj.rong.event.ReceiveMessageEvent;
import com.gj.rong.event.RechargeEvent;
import com.gj.rong.event.RefreshEvent;
import com.gj.rong.event.ReloadEvent;
import com.gj.rong.event.TaskCenterEvent;
import com.gj.rong.event.UpdateMessageEvent;
import com.gj.rong.message.CustomDynamicExtra;
import com.gj.rong.message.CustomDynamicMessage;
import com.gj.rong.message.CustomNotifMessage;
import com.gj.rong.message.CustomerMessage;
import com.gj.rong.message.MessageExtraUtils;
import com.gj.rong.model.AccountInfo;
import com.gj.rong.model.GifModel;
import com.gj.rong.model.GiftInfo;
import com.gj.rong.model.GiftMsgInfo;
import com.gj.rong.model.GiftResponse;
import com.gj.rong.model.MsgExtraInfo;
import com.gj.rong.model.ReplyMsgInfo;
import com.gj.rong.observer.BaseObserver;
import com.gj.rong.utils.MessageUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import tv.zenlemex.core.log.Logger;
import tv.zenlemex.core.network.exception.ApiException;
import tv.zenlemex.core.util.CommonUtils;
import tv.zenlemex.core.util.FileUtils;

/**
 * Presenter for a single RongConversationView; all of the state below belongs to the one
 * conversation set through setConversation.
 */
public class RongConversationPresenter implements LifecycleObserver, ConversationPresenter {
    private final static String TAG = "RongConversationPresenter";
    /**
     * Number of messages asked for in each getHistoryMessages page.
     */
    private final static int PAGE_SIZE = 20;
    private final static String FILE_PREFIX = "file://";

    private RongConversationView view;
    /**
     * Null until setConversation runs; the message event handlers and loadAccountInfo check for
     * null, but most other methods dereference it directly.
     */
    private Conversation conversation;
    /**
     * Anchor id for the next history page. It starts at the int default 0, is reset to -1 by a
     * pull-to-refresh, is set to the first id of each merged page by mergeHistory, and is also
     * moved by deleteMessage and by updateMessage when the list holds one message.
     */
    private int oldestMessageId;

    /**
     * Blocks overlapping history requests; loadHistory sets it, and only mergeHistory or
     * onHistoryError clear it.
     */
    private boolean loadingHistory;
    /**
     * Last MsgExtraInfo delivered by loadPartnerInfo; null until that request succeeds.
     */
    private MsgExtraInfo partnerInfo;
    /**
     * When false, sendContent marks each newly stored message FAILED instead of passing it to
     * sendToServer.
     */
    private boolean sendEnabled = true;
    /**
     * sendText, sendImage and sendCompressedImage return without doing anything while this is
     * false.
     */
    private boolean inputEnabled = true;
    /**
     * Gift catalogue cached by loadGifts and returned by getRoomGifts; null until the request
     * succeeds.
     */
    private LiveRoomGifts roomGifts;
    /**
     * The first page from searchGifs with a null anchor is cached here and served again on later
     * null-anchor calls.
     */
    private List<GifModel> cachedGifs;
    /**
     * The GIF search subscription currently running; searchGif disposes it before starting another
     * one, and onDestroy disposes it too.
     */
    private Disposable loadDisposable;

    /**
     * Messages in display order, passed to view.showMessages. Several mutating paths swap in a
     * fresh ArrayList copy before changing it, so a list object the view already holds is left as
     * it was by that step; getMessages returns whichever instance is current at the time.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Reply info keyed by server message id, filled by requestReplyMessages for ids that
     * ReplyStore does not yet hold; this class only adds entries, and getPendingReplies hands out
     * the live map.
     */
    private HashMap<String, ReplyMsgInfo> pendingReplies = new HashMap<>();
    /**
     * Signed-in user taken from ChatSessionManager in setConversation and attached to the content
     * this class builds; it can be null if no user is available then.
     */
    private UserInfo currentUser;
    /**
     * Sent to ChatHttpHelper.sendMessage along with each server-bound message; it starts at 2 and
     * is replaced through setSystemId.
     */
    private int systemId = 2;
    /**
     * Output directory for Luban-compressed chat images, resolved once in the constructor.
     */
    private String chatPicDir;

    /**
     * Wires the view and presenter to each other and joins the view's lifecycle. If the owner is
     * already past CREATED when the observer is added, the lifecycle library dispatches ON_CREATE
     * at once, so onCreate still runs.
     */
    public RongConversationPresenter(RongConversationView conversationView) {
        this.chatPicDir = FileUtils.getDir(CommonUtils.getContext(), "chat/chatPic/");
        this.view = conversationView;
        // setPresenter runs before addObserver, so the view already holds this presenter if
        // ON_CREATE is dispatched straight away.
        view.setPresenter(this);
        view.getLifecycleOwner().getLifecycle().addObserver(this);
        init();
    }

    @Override
    public void setSystemId(int id) {
        this.systemId = id;
    }

    private void init() {
    }

    /**
     * Registers for EventBus and subscribes to send results. AutoDispose ends the subscription at
     * the owner's ON_DESTROY, so no Disposable has to be kept for it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        EventBus.getDefault().register(this);
        SendResultDispatcher.getInstance().observeResults()
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(sendResult -> this.handleChatResult(sendResult));
    }

    /**
     * Undoes onCreate and the constructor: clears ChatSessionManager's shared state, stops
     * observing the lifecycle, unregisters from EventBus and cancels a GIF search that is still
     * running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        ChatSessionManager.getInstance().clear();
        view.getLifecycleOwner().getLifecycle().removeObserver(this);
        EventBus.getDefault().unregister(this);
        // setReadReceiptListener is static on RongIMClient, so this clears the listener for the
        // whole process, not only for this screen.
        RongIMClient.setReadReceiptListener(null);
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    /**
     * Handles a message for this screen. Events for another target, with no message, or arriving
     * before setConversation are logged and dropped. A received message is marked read in storage
     * and then merged into the list by id through updateMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        if (conversation == null || event.message == null
                || !conversation.getTargetId().equals(event.message.getTargetId())) {
            Logger.info("mmmm", "新消息有异常:" + event.message);
            return;
        }
        if (event.message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            markReceivedRead(event.message.getMessageId());
        }
        updateMessage(event.message);

        // A CustomerMessage with positive intimacy shows the intimacy view. markIntimacyShown(1)
        // is true only the first time for this target, so the second argument works as a
        // first-time flag: the first such message for target T records T and passes true, and
        // later ones pass false.
        if (event.message.getContent() instanceof CustomerMessage &&
                ((CustomerMessage) event.message.getContent()).getExtra().intimacy > 0
        ) {
            view.showIntimacy(((CustomerMessage) event.message.getContent()).getExtra().intimacy,
                    markIntimacyShown(1), true);
        }
    }

    /**
     * Replaces or appends a message for the current target by id; unlike ReceiveMessageEvent, it
     * neither marks the message read nor shows intimacy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateMessageEvent event) {
        if (conversation == null || event.message == null
                || !conversation.getTargetId().equals(event.message.getTargetId())) {
            return;
        }
        updateMessage(event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditUserInfoEvent event) {
        // Navigation happens whenever the event is posted, whatever conversation is open.
        ARouter.getInstance().build("/chat/EditUserInfoActivity")
                .navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RealVerifyEvent event) {
        // Same as the edit-user-info event, but routes to the real-name verification screen.
        ARouter.getInstance().build("/chat/RealVerifyActivity")
                .navigation();
    }

    /**
     * Adds or replaces a newly stored message of this conversation in the list, marks it read and
     * scrolls if the view decides to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final NewConversationEvent event) {
        final Message message = event.message;

        // Messages with no stored id (zero or negative) are ignored, because the list and later
        // status updates depend on the id.
        if (message.getMessageId() <= 0) {
            return;
        }

        // Both target id and conversation type must match, so a group and a private chat that
        // share a target id do not mix.
        if (conversation == null || !conversation.getTargetId().equals(message.getTargetId()) ||
                conversation.getConversationType() != message.getConversationType()) {
            return;
        }

        // With isKsChannel set, type-17 notifications never reach the list; mergeHistory removes
        // the same messages from history pages.
        if (AppConfig.getInstance().isKsChannel && isHiddenNotification(message.getContent())) {
            return;
        }

        // 收到的消息如果带有回复信息，查找对应的原消息
        processReplyExtras(message);

        // indexOf compares with equals, whereas updateMessage matches by message id. On a miss,
        // the conversation's sent time and sender id are taken from the new message before it is
        // appended.
        int index = messages.indexOf(message);
        if (index == -1) {
            conversation.setSentTime(message.getSentTime());
            conversation.setSenderUserId(message.getSenderUserId());
            messages.add(message);

            view.showMessages(messages);
        } else {
            messages.set(index, message);
            view.showMessages(messages);
        }
        com.orhanobut.logger.Logger.w("新收到的消息：" + message);

        //设置消息为已读状态
        message.getReceivedStatus().setRead();

        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.info("mmmm", "设置融云消息状态失败" + message.getContent());
            }
        });
        // scrollToBottomIfNeeded leaves the choice to the view, unlike updateMessage, which always
        // calls scrollToBottom.
        view.scrollToBottomIfNeeded();

        // Same first-time intimacy handling as the ReceiveMessageEvent handler.
        if (message.getContent() instanceof CustomerMessage &&
                ((CustomerMessage) message.getContent()).getExtra().intimacy > 0
        ) {
            view.showIntimacy(((CustomerMessage) message.getContent()).getExtra().intimacy,
                    markIntimacyShown(1), true);
        }
    }

    /**
     * True only for a CustomNotifMessage whose extra type is 17.
     */
    private boolean isHiddenNotification(MessageContent message) {
        return (message instanceof CustomNotifMessage) && ((CustomNotifMessage) message).getExtra().type == 17;
    }

    /**
     * Returns true once per target id: the first call with a positive value records the target in
     * the private intimacy prefs and returns true, and later calls return false. A value of zero
     * or less returns false without touching the prefs. Example: values 5 then 3 for target T give
     * true then false; a value of 0 gives false and leaves T unrecorded.
     */
    private boolean markIntimacyShown(int value) {
        if (value <= 0) {
            return false;
        }
        SharedPreferences sp = view.getContext().getSharedPreferences("intimacy", Context.MODE_PRIVATE);
        if (!sp.getBoolean(conversation.getTargetId(), false)) {
            sp.edit().putBoolean(conversation.getTargetId(), true).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles SendResultDispatcher results, and only those whose target id is non-empty and equals
     * the current one. A result with an extra that is not blocked leads to reply lookups, intimacy
     * and a balance update. A result without an extra but with an error maps the API code to a
     * dialog. A result with neither does nothing.
     */
    private void handleChatResult(SendResult chatResult) {
        if (TextUtils.isEmpty(chatResult.getTargetId())) {
            return;
        }
        if (!chatResult.getTargetId().equals(conversation.getTargetId())) {
            Logger.info(TAG, "不是当前会话的ID:" + chatResult.getTargetId() + " 当前会话的id:" + conversation.getTargetId());
            return;
        }
        if (chatResult.getExtra() != null) {
            if (chatResult.getExtra() == null || chatResult.getExtra().isBlocked()) {
                return;
            }

            // The copied message gets a CustomerMessage built from the extra's content, content
            // type and contentExtra, so processReplyExtras treats it as a CustomerMessage. The
            // copy is only used for reply lookups and is not added to the list.
            Message message = MessageUtils.copyMessage(chatResult.getMessage());
            CustomerMessage customerMessage = TextUtils.isEmpty(chatResult.getContent()) ?
                    CustomerMessage.obtainText(chatResult.getExtra().content, chatResult.getExtra().contentType, chatResult.getExtra().contentExtra) :
                    CustomerMessage.obtainText(chatResult.getExtra().content, chatResult.getExtra().contentType, chatResult.getExtra().contentExtra);
            message.setContent(customerMessage);
            processReplyExtras(message);
            if (chatResult.getExtra().intimacy > 0) {
                // Here the raw intimacy is passed to markIntimacyShown, so any positive value
                // yields the first-time flag for this target.
                view.showIntimacy(chatResult.getExtra().intimacy, markIntimacyShown(chatResult.getExtra().intimacy), true);
            }
            view.showBalance(chatResult.getExtra().totalMfCoin);
            return;
        }
        // Errors are mapped by code: 50202 shows the upload-avatar dialog with the server message,
        // 10013 the audit-avatar dialog, and 50203 with JSON data opens a recharge dialog. Any
        // other code is ignored here.
        if (chatResult.getError() != null) {
            ApiException ex = chatResult.getError();
            if (ex.getCode() == 50202) {
                view.showUploadAvatarDialog(ex.getMessage());
            } else if (ex.getCode() == 10013) {
                view.showAuditAvatarDialog();
            } else if (ex.getCode() == 50203 && ex.getData() != null && ex.getData() instanceof JSONObject) {
                // For 50203, type 0 shows the no-balance dialog with rechargeUrl and true, and any
                // other type reads img for the first-recharge dialog. A missing or mistyped key
                // throws JSONException, which is printed, and no dialog appears.
                JSONObject object = (JSONObject) ex.getData();
                try {
                    String rechargeUrl = object.getString("rechargeUrl");
                    int type = object.getInt("type");
                    if (type == 0) {
                        view.showNoBalanceDialog(rechargeUrl, true);
                    } else {
                        String imageUrl = object.getString("img");
                        view.showFirstRechargeDialog(imageUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }


    /**
     * 处理是否需要显示回复内容
     */
    private void processReplyExtras(Message message) {
        // Only CustomerMessage and CustomNotifMessage carry replyMsgs; other content, a null
        // extra, or a null or empty list does nothing.
        MessageContent content = message.getContent();
        if (content instanceof CustomerMessage) {
            CustomerMessage customerMessage = (CustomerMessage) content;
            if (customerMessage.getExtra() == null || customerMessage.getExtra().replyMsgs == null ||
                    customerMessage.getExtra().replyMsgs.size() <= 0) {
                return;
            }
            requestReplyMessages(customerMessage.getExtra().replyMsgs);
        } else if (content instanceof CustomNotifMessage) {
            CustomNotifMessage notifMessage = (CustomNotifMessage) content;
            if (notifMessage.getExtra() == null || notifMessage.getExtra().replyMsgs == null ||
                    notifMessage.getExtra().replyMsgs.size() <= 0) {
                return;
            }
            requestReplyMessages(notifMessage.getExtra().replyMsgs);
        }
    }

    /**
     * For each reply id that ReplyStore does not hold, records the info in pendingReplies and
     * starts an asynchronous MessageQuery search in this conversation. Ids already in ReplyStore
     * are skipped with no query. If a list repeats an id, each copy starts its own query and the
     * map keeps the last info.
     */
    private void requestReplyMessages(@NonNull List<ReplyMsgInfo> replyInfo) {
        for (final ReplyMsgInfo info : replyInfo) {
            if (ReplyStore.getInstance().contains(view.getContext(), info.msgId)) {
                continue;
            }
            pendingReplies.put(info.msgId, info);

            // The values 999999 and 20 are passed to queryMessages as they are. The lambda
            // captures this info, so each result is handled with the request that started it.
            MessageQuery.getInstance().queryMessages(conversation, 999999, info.msgId, 20, message -> onReplyMessageFound(info, message));
        }
    }

    /**
     * A null result removes the id from ReplyStore. A found CustomerMessage with a valid extra, a
     * gift and mfCoinStatus 1 also removes the id and stores a new local gift message: incoming if
     * the original was received, outgoing if it was sent. Any other found message leaves
     * ReplyStore and the list untouched.
     */
    private void onReplyMessageFound(ReplyMsgInfo info, Message message) {
        if (message == null) {
            Logger.info("mmmm", "找不到" + info.msgId);
            ReplyStore.getInstance().remove(view.getContext(), info.msgId);
        } else {
            Logger.info("mmmm", "找到了:" + message.getContent() + "后台的msgid：" + info.msgId);
            if (message.getContent() instanceof CustomerMessage) {
                CustomerMessage customerMessage = (CustomerMessage) message.getContent();
                if (MessageExtraUtils.isValidExtra(customerMessage.getExtra()) &&
                        info.mfCoinStatus == 1 &&
                        customerMessage.getExtra().gift != null
                ) {
                    ReplyStore.getInstance().remove(view.getContext(), info.msgId);
                    if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                        insertGiftIncoming(
                                customerMessage.getExtra().gift,
                                customerMessage.getExtra().gift.content);
                    } else {
                        insertGiftOutgoing(customerMessage.getExtra().gift, customerMessage.getExtra().gift.content);
                    }
                }
            }
        }
    }

    @Override
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        currentUser = ChatSessionManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            this.conversation.setSenderUserName(currentUser.getName());
            this.conversation.setSenderUserId(currentUser.getUserId());
        }
        if (this.conversation.getConversationType() != Conversation.ConversationType.PRIVATE) {
            view.setInputEnabled(false);
        } else {
            view.setInputEnabled(true);
        }
        markRead();
    }


    @Override
    public void markRead() {
        // 先标识所有消息已读
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(),
                conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        view.onUnreadCleared(aBoolean);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        view.onUnreadCleared(false);
                    }
                });

        conversation.setUnreadMessageCount(0);
        ChatSessionManager.getInstance().clear();
        // The sync call gets a null callback, so whether it succeeds is never seen here.
        RongIMClient.getInstance().syncConversationReadStatus(conversation.getConversationType(), conversation.getTargetId(), System.currentTimeMillis(), null);
    }

    @Override
    public void resendMessage(Message message) {
        com.orhanobut.logger.Logger.w("重新发送消息：" + message);
        if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            CommonUtils.showToast(R.string.im_server_connect_failed);
            return;
        }
        RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.info("mmmm", "删除失败，找不到这个msgid");
            }
        });
        // The list is copied before the removal, so the instance the view holds is not changed;
        // the removal shows once a later showMessages call passes the current list.
        messages = new ArrayList<>(messages);
        messages.remove(message);
        MessageContent content = message.getContent();
        // Text resends pass noCheck false. Images with an extra string, as sendGif makes, are
        // resent by remote URI, and images without one are compressed again from the remote URI's
        // path. CustomerMessage content goes straight to sendContent with noCheck true. Any other
        // content type is deleted without being resent.
        if (content instanceof TextMessage) {
            sendText(((TextMessage) content).getContent(), false);
        } else if (content instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) content;
            if (imageMessage.getExtra() != null) {
                sendImage(imageMessage.getRemoteUri().toString(), imageMessage.getExtra(), false);
            } else {
                sendCompressedImage(imageMessage.getRemoteUri().getPath(), false);
            }
        } else if (message.getContent() instanceof CustomerMessage) {
            sendContent(message.getContent(), true);
        }
    }

    @Override
    public void loadHistory(final boolean pullToRefresh) {
        if (pullToRefresh) {
            messages.clear();
            view.showMessages(messages);
            oldestMessageId = -1;
        }
        if (loadingHistory) {
            return;
        }
        loadingHistory = true;
        view.showRefreshing();
        Logger.info("", "获取融云消息的用户id：" + conversation.getTargetId());

        RongIMClient.getInstance().getHistoryMessages(conversation.getConversationType(),
                conversation.getTargetId(),
                oldestMessageId, PAGE_SIZE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        // This loop only starts reply lookups and writes logs; ordering and
                        // de-duplication happen in mergeHistory.
                        for (Message m : list) {
                            processReplyExtras(m);
                            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                Logger.info("tttt", "收到的消息id:" + m.getMessageId() + " 消息时间：" + m.getReceivedTime());
                            } else {
                                Logger.info("tttt", "发出去的消息targetId:" + conversation.getTargetId() +
                                        " msgStatus:" + m.getSentStatus() + " msg" + m.getContent());
                            }
                        }
                        view.hideRefreshing();
                        mergeHistory(list, pullToRefresh);
                        // Only a pull-to-refresh calls scrollToBottom; paging further back does
                        // not scroll from here.
                        if (pullToRefresh) {
                            view.scrollToBottom();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        view.hideRefreshing();
                        onHistoryError(errorCode);
                    }
                });
    }


    @Override
    public List<Message> getMessages() {
        return messages;
    }

    @Override
    public void saveCustomerMessage(CustomerMessage customerMessage) {
        insertSentMessage(customerMessage, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                updateMessage(message);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public void sendText(String text, boolean noCheck) {
        if (!inputEnabled) {
            return;
        }
        TextMessage textMessage = TextMessage.obtain(text);
        textMessage.setUserInfo(currentUser);
        sendContent(textMessage, noCheck);
    }

    /**
     * Builds an ImageMessage whose local, remote and media URIs all point at uri and which carries
     * extraString. A non-empty extra makes sendContent send it as EmoMsg with the URI as its
     * content.
     */
    private void sendImage(final String uri, String extraString, boolean noCheck) {
        if (!inputEnabled) {
            return;
        }

        ImageMessage imageMessage = ImageMessage.obtain();
        imageMessage.setLocalUri(Uri.parse(uri));
        imageMessage.setRemoteUri(Uri.parse(uri));
        imageMessage.setMediaUrl(Uri.parse(uri));
        imageMessage.setExtra(extraString);
        imageMessage.setUserInfo(currentUser);

        sendContent(imageMessage, noCheck);
    }

    /**
     * Compresses on the io scheduler and sends the resulting file on the main thread; a
     * compression failure is only logged and nothing is sent.
     */
    private void sendCompressedImage(String path, boolean noCheck) {
        if (!inputEnabled) {
            return;
        }
        Observable.just(path)
                // 压缩后得到新的本地文件
                .subscribeOn(Schedulers.io()).map(s -> compressImage(path, s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> sendFileImage(noCheck, file), RongConversationPresenter::onCompressError);
    }

    /**
     * Luban.get runs synchronously, which is why the caller runs it on the io scheduler. Output
     * goes into chatPicDir, and the ignoreBy threshold of 1000 decides which inputs are returned
     * without compression.
     */
    private File compressImage(String path, String s) throws Exception {
        return Luban.with(CommonUtils.getContext())
                .ignoreBy(1000)
                .setTargetDir(chatPicDir).get(path);
    }

    /**
     * The message has no extra, so sendContent sends it as ImgMsg with the compressed file's local
     * path.
     */
    private void sendFileImage(boolean noCheck, File file) throws Exception {
        ImageMessage imageMessage = ImageMessage.obtain();
        imageMessage.setLocalUri(Uri.parse(file.getAbsolutePath()));
        imageMessage.setRemoteUri(Uri.parse(file.getAbsolutePath()));
        imageMessage.setMediaUrl(Uri.parse(file.getAbsolutePath()));
        imageMessage.setUserInfo(currentUser);

        // 开始发送消息
        sendContent(imageMessage, noCheck);
    }

    private static void onCompressError(Throwable throwable) throws Exception {
        Logger.error(TAG, "send fail compress image fail", true);
    }

    /**
     * Sends through RongIMClient with null push content and push data; ImageSendCallback folds
     * each stage into the list.
     */
    private void sendImageContent(MessageContent content) {
        RongIMClient.getInstance().sendImageMessage(conversation.getConversationType(), conversation.getTargetId(), content,
                null, null, new ImageSendCallback());
    }

    /**
     * Same direct send for non-image content, with MessageSendCallback handling the stages.
     */
    private void sendMessageContent(MessageContent content) {
        RongIMClient.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(), content,
                null, null, new MessageSendCallback());
    }

    /**
     * Stores content locally as an outgoing SENDING message; the callback gets the stored Message
     * with its new id, which later status updates use to find it in the list.
     */
    private void insertSendingMessage(MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(conversation.getConversationType(), conversation.getTargetId(),
                Message.SentStatus.SENDING, content, callback);
    }

    /**
     * Same as insertSendingMessage, but the message is stored as SENT right away.
     */
    private void insertSentMessage(MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(conversation.getConversationType(), conversation.getTargetId(),
                Message.SentStatus.SENT, content, callback);
    }

    /**
     * Main send path. The content is first stored as SENDING so it has an id and appears in the
     * list. If sending is enabled, it then goes to sendToServer with a type chosen from the
     * content: TxtMsg with the text, ImgMsg with the local path when the image has no extra, and
     * EmoMsg with the remote URI when it has one. Insert failures are dropped.
     */
    private void sendContent(MessageContent content, boolean noCheck) {
        insertSendingMessage(content, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                // With sending disabled, the message is marked FAILED in memory and shown, and the
                // status is persisted; updateSentStatus then refreshes the list a second time.
                if (!sendEnabled) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    updateMessage(message);
                    updateSentStatus(message);
                    return;
                }
                // updateMessage appends the message here, because its newly assigned id is not in
                // the list yet.
                message.setSentStatus(Message.SentStatus.SENDING);
                updateMessage(message);
                if (message.getContent() instanceof TextMessage) {
                    String content = ((TextMessage) message.getContent()).getContent();
                    sendToServer(message, "TxtMsg", content, null, noCheck);
                } else if (message.getContent() instanceof ImageMessage) {
                    if (TextUtils.isEmpty(((ImageMessage) message.getContent()).getExtra())) {
                        String localPath = ((ImageMessage) message.getContent()).getLocalUri().getPath();
                        sendToServer(message, "ImgMsg", null, localPath, noCheck);
                    } else {
                        String imageUrl = ((ImageMessage) message.getContent()).getRemoteUri().toString();
                        sendToServer(message, "EmoMsg", imageUrl, null, noCheck);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Sends a gift through RongApi, bound to ON_DESTROY. On success it shows intimacy with the
     * per-target first-time flag and the new balance, then stores a local SENT gift message
     * addressed to the partner and adds it to the list. onApiError returns false for codes 10013,
     * 50202 and 50203 after showing their dialogs, and true for any other code.
     */
    private void sendGiftMessage(final LiveGift gift, final String content) {
        RongApi.getInstance().sendGift(conversation.getTargetId(), gift.id, content).as(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new BaseObserver<GiftResponse>() {
                    @Override
                    public void onNext(GiftResponse response) {
                        Logger.info("mmmm", "送礼成功");
                        if (response.intimacy > 0) {
                            view.showIntimacy(response.intimacy, markIntimacyShown(response.intimacy), true);
                        }
                        view.showBalance(response.totalMfCoin);
                        GiftInfo giftInfo = GiftInfo.create(gift.id, content, gift.imgPreview, gift.name, gift.price);
                        GiftMsgInfo msgInfo = GiftMsgInfo.create();
                        msgInfo.targetId = conversation.getTargetId();
                        CustomerMessage customerMessage = CustomerMessage.obtainGift(giftInfo, msgInfo);
                        customerMessage.setUserInfo(currentUser);
                        RongIMClient.getInstance().insertOutgoingMessage(conversation.getConversationType(),
                                conversation.getTargetId(),
                                Message.SentStatus.SENT, customerMessage, new RongIMClient.ResultCallback<Message>() {
                                    @Override
                                    public void onSuccess(Message message) {
                                        // 处理是否需要显示回复内容
                                        processReplyExtras(message);
                                        updateMessage(message);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Logger.info("mmmm", "送礼失败");
                    }

                    @Override
                    protected boolean onApiError(ApiException e) {
                        if (e.getCode() == 10013) {
                            view.showAuditAvatarDialog();
                            return false;
                        }
                        if (e.getCode() == 50202) {
                            view.showUploadAvatarDialog(e.getMessage());
                            return false;
                        }
                        // Same 50203 parsing as handleChatResult, except that showNoBalanceDialog
                        // gets false here. A missing key is caught and no dialog appears, and the
                        // method still returns false.
                        if (e.getCode() == 50203) {
                            if (e.getData() != null && e.getData() instanceof JSONObject) {
                                JSONObject object = (JSONObject) e.getData();
                                try {
                                    String rechargeUrl = object.getString("rechargeUrl");
                                    int type = object.getInt("type");
                                    if (type == 0) {
                                        view.showNoBalanceDialog(rechargeUrl, false);
                                    } else {
                                        String imageUrl = object.getString("img");
                                        view.showFirstRechargeDialog(imageUrl);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(ReloadEvent event) {
        // Forwards the event straight to the view, whatever conversation is open.
        view.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(RefreshEvent event) {
        // Forwards the event to the view's refresh.
        view.refresh();
    }

    /**
     * Opens the recharge list page through ChatNormalService with the flag true; the task-center
     * handler below passes false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(RechargeEvent event) {
        Logger.info("mmmm", "前往充值界面");
        String rechargeListUrl = WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL);
        ARouter.getInstance().navigation(ChatNormalService.class).openWebPage(view.getContext(), rechargeListUrl, true);
    }

    /**
     * Opens the task-center web page through the routed ChatNormalService.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(TaskCenterEvent event) {
        Logger.info("mmmm", "前往任务中心h5");
        String taskCenterUrl = WebConstants.getFullWebMDomain(WebConstants.GET_TASK_CENTER_URL);
        ARouter.getInstance().navigation(ChatNormalService.class).openWebPage(view.getContext(), taskCenterUrl, false);
    }

    /**
     * When ChatSessionManager holds an interceptor, the outcome is decided locally by
     * sendWithInterceptCheck and ChatHttpHelper is not called. Without one, a client that is not
     * CONNECTED gets a FAILED copy persisted. A connected client hands the message, content type,
     * text or image path, systemId, sender id and noCheck to ChatHttpHelper.
     */
    private void sendToServer(Message message, String contentType, String content, String imagePath, boolean noCheck) {
        if (ChatSessionManager.getInstance().getInterceptor() != null) {
            sendWithInterceptCheck(message, noCheck);
        } else {
            if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                // A copy is changed instead of the listed message, so the list entry only changes
                // when updateSentStatus succeeds and updateMessage swaps the copy in by id.
                Message copyMessage = MessageUtils.copyMessage(message);
                Logger.error(TAG, "消息发送失败 checkPrivateMessageByServer，融云断开连接" +
                        "targetId:" + conversation.getTargetId() + "content: " + content + " pic:" + imagePath, true);
                copyMessage.setSentStatus(Message.SentStatus.FAILED);
                updateSentStatus(copyMessage);
                return;
            }
            Logger.error(TAG, "发送消息，" +
                    " systemId = " + systemId);
            ChatHttpHelper.getInstance()
                    .sendMessage(currentUser, message, contentType, conversation.getTargetId(), content, imagePath, systemId,
                            conversation.getConversationType(), conversation.getSenderUserId(),
                            noCheck
                    );
        }
    }

    /**
     * When the interceptor does not intercept, a copy is marked SENT locally with no network call
     * at all. When it does intercept, the copy is marked FAILED and the interceptor's prompt
     * appears as a local notification if noCheck is true, or as a toast otherwise.
     */
    private void sendWithInterceptCheck(Message message, boolean noCheck) {
        if (!ChatSessionManager.getInstance().getInterceptor().isIntercepted()) {
            com.orhanobut.logger.Logger.d("校验成功了");
            Message copyMessage = MessageUtils.copyMessage(message);
            copyMessage.setSentStatus(Message.SentStatus.SENT);
            updateSentStatus(copyMessage);
        } else {
            Logger.error(TAG, "消息发送失败 外部接口拦截失败 targetId:" + conversation.getTargetId(), true);

            Message copyMessage = MessageUtils.copyMessage(message);
            copyMessage.setSentStatus(Message.SentStatus.FAILED);
            updateSentStatus(copyMessage);

            String msg = ChatSessionManager.getInstance().getInterceptor().getPromptMessage();
            if (noCheck) {
                sendNoneNotification(msg);
            } else {
                CommonUtils.showToast(msg);
            }
        }
    }

    /**
     * Persists the status carried by message and, only on success, swaps it into the list by id;
     * on failure the list keeps the older entry.
     */
    private void updateSentStatus(Message message) {
        RongIMClient.getInstance().setMessageSentStatus(message, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                updateMessage(message);
                Logger.info("mmmm", "更新数据成功了:" + message.getMessageId());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.info("mmmm", "更新数据失败了");

            }
        });
    }

    /**
     * Persists a ReceivedStatus built from the flag value 1 for this id; the outcome is only
     * logged.
     */
    private void markReceivedRead(final int messageId) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, new Message.ReceivedStatus(1), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.info("mmmm", "更新收到数据已读成功:" + messageId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.info("mmmm", "更新收到数据已读失败:" + messageId);
            }
        });
    }

    /**
     * Shows the text as a local incoming notification; nothing is sent to the server.
     */
    private void sendNoneNotification(String message) {
        insertNotification(CustomNotifMessage.obtainNone(message));
    }


    @Override
    public void saveDraft(String draft) {
        if (this.messages.size() > 0) {
            Message last = this.messages.get(this.messages.size() - 1);
            if (last.getContent() instanceof TextMessage || last.getContent() instanceof ImageMessage ||
                    last.getContent() instanceof CustomerMessage
            ) {
                conversation.setLatestMessage(last.getContent());
            }
        }
        conversation.setDraft(draft);
        RongIMClient.getInstance().saveTextMessageDraft(conversation.getConversationType(), conversation.getTargetId(), draft, null);
    }

    @Override
    public void sendImagePath(String path) {
        // Null or empty paths are ignored; any other path is compressed and sent with noCheck
        // true.
        if (TextUtils.isEmpty(path)) {
            // 图片如果没有，就不需要处理了
            return;
        }
        sendCompressedImage(path, true);
    }


    /**
     * 更新列表中的消息，列表中没有时追加到末尾
     */
    private void updateMessage(Message message) {
        Logger.info("mmmm", "更新消息：" + message);
        // Matches by message id, not by equals, so a copy from MessageUtils.copyMessage or a
        // library callback replaces the stored entry. Example: for ids [10, 11], an update for 11
        // replaces index 1, and an update for 12 appends to give [10, 11, 12]. Both paths scroll
        // to the bottom.
        int index = -1;
        for (int i = 0; i < messages.size(); ++i) {
            if (messages.get(i).getMessageId() == message.getMessageId()) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            messages.add(message);
            view.showMessages(messages);

            view.scrollToBottom();
        } else {
            // The replace path copies the list before changing it, so the instance the view
            // already holds is not modified; the append path adds to the current instance.
            messages = new ArrayList<>(messages);
            messages.set(index, message);
            // When the list holds a single message, that message's id becomes the anchor for the
            // next history page.
            if (messages.size() == 1) {
                oldestMessageId = messages.get(0).getMessageId();
            }

            view.showMessages(messages);
            view.scrollToBottom();
        }
    }

    /**
     * Stores systemMsg again as an outgoing message with its original sent status, content and
     * sent time; the result is only logged, and the list is not updated.
     */
    private void insertReplacedRight(Message systemMsg) {
        RongIMClient.getInstance().insertOutgoingMessage(
                conversation.getConversationType(),
                conversation.getTargetId(),
                systemMsg.getSentStatus(),
                systemMsg.getContent(),
                systemMsg.getSentTime(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Logger.info("mmm", "插入被替换的消息到右侧成功" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "插入被替换的消息到右侧失败" + systemMsg);
                    }
                });
    }

    /**
     * Incoming counterpart: the message is stored under the conversation's sender id with its
     * original received status and sent time, and the result is only logged.
     */
    private void insertReplacedLeft(Message systemMsg) {
        RongIMClient.getInstance().insertIncomingMessage(
                conversation.getConversationType(),
                conversation.getTargetId(),
                conversation.getSenderUserId(),
                systemMsg.getReceivedStatus(),
                systemMsg.getContent(),
                systemMsg.getSentTime(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Logger.info("mmm", "插入被替换的消息到左侧成功" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "插入被替换的消息到左侧失败" + systemMsg);
                    }
                });
    }

    /**
     * 删除消息，并更新会话的最新消息
     *
     * @param message 待删除消息
     */
    @Override
    public void deleteMessage(final Message message) {
        RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The message leaves the list only after the library confirms the deletion; the
                // list is copied first, and remove matches with equals.
                messages = new ArrayList<>(messages);
                messages.remove(message);
                view.showMessages(messages);
                // If the anchor message was deleted, the anchor moves to the new first id; if the
                // list is now empty, the anchor keeps the deleted id.
                if (message.getMessageId() == oldestMessageId) {
                    if (messages != null && messages.size() > 0) {
                        oldestMessageId = messages.get(0).getMessageId();
                    }
                }
                // The conversation summary then follows the new last message. It is cleared when
                // none remain; otherwise the last message's id and times are copied, and its
                // content too when the deleted message was text, image or CustomerMessage.
                Message last = null;
                if (messages.size() > 0) {
                    last = messages.get(messages.size() - 1);
                }
                if (last == null) {
                    // 如果没有信息了，清空最新消息
                    conversation.setLatestMessage(null);
                } else {
                    if (message.getContent() instanceof TextMessage || message.getContent() instanceof ImageMessage ||
                            message.getContent() instanceof CustomerMessage
                    ) {
                        conversation.setLatestMessage(last.getContent());
                    }
                    conversation.setLatestMessageId(last.getMessageId());
                    conversation.setReceivedTime(last.getReceivedTime());
                    conversation.setSentTime(last.getSentTime());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.error("mmm", "删除旧的消息失败" + message, true);
            }
        });
    }

    @Override
    public MsgExtraInfo getPartnerInfo() {
        return partnerInfo;
    }

    @Override
    public void loadPartnerInfo() {
        if (conversation.getConversationType() != Conversation.ConversationType.PRIVATE) {
            return;
        }
        int momentId = view.getContext().getSharedPreferences("ChatInfo",
                Context.MODE_PRIVATE).getInt(conversation.getTargetId(), 0);

        // saveSystemInfo runs on the io scheduler before the switch to the main thread, so the
        // database write is finished before onNext reaches the view.
        RongApi.getInstance().loadPartnerInfo(conversation.getTargetId(), momentId)
                .observeOn(Schedulers.io())
                // 本地保存一些系统信息
                .doOnNext(msgExtraInfo -> saveSystemInfo(msgExtraInfo))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new BaseObserver<MsgExtraInfo>() {
                    @Override
                    public void onNext(MsgExtraInfo result) {
                        // On the main thread, attentionTogether is saved to ReplyStore for this
                        // target, the partner info is cached, and the view gets both the info and
                        // the per-target intimacy first-time flag.
                        ReplyStore.getInstance().save(view.getContext(), conversation.getTargetId(),
                                result.attentionTogether);
                        partnerInfo = result;
                        if (view != null) {
                            view.onChatInfoLoaded(partnerInfo);
                            view.onUserInfoUpdated(partnerInfo, markIntimacyShown(partnerInfo.intimacy));
                        }
                        // The moment id is stored before the card is inserted, and it is the id
                        // sent with the next partner-info request for this target.
                        if (partnerInfo.toMomentInfo != null) {
                            SharedPreferences sp = view.getContext().getSharedPreferences("ChatInfo",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putInt(conversation.getTargetId(), partnerInfo.toMomentInfo.momentId);
                            edit.apply();
                            insertDynamicMessage(partnerInfo.toMomentInfo);
                        }
                    }
                });
    }


    /**
     * Runs inside doOnNext, so an exception thrown here ends the stream with an error and onNext
     * is never reached. It returns early when the view has no model or the model has no user.
     * Otherwise it copies nickname, avatar, age, sex and attentionTogether into that user and
     * inserts or merges the database row with the same uid.
     */
    private void saveSystemInfo(MsgExtraInfo extraInfo) throws Exception {
        RongModel conversationModel = view.getConversationModel();
        if (conversationModel == null) {
            return;
        }
        if (conversationModel.userInfo == null) {
            return;
        }
        conversationModel.userInfo.nickname = extraInfo.toUserInfo.nickname;
        conversationModel.userInfo.headPic = extraInfo.toUserInfo.headPic;
        conversationModel.userInfo.age = extraInfo.toUserInfo.age;
        conversationModel.userInfo.sex = extraInfo.toUserInfo.sex;
        conversationModel.userInfo.attentionTogether = extraInfo.attentionTogether;
        IMUserInfoDao dao = AppDatabase.getInstance().imUserInfoDao();
        IMUserInfo currentInfo = dao.query(conversationModel.userInfo.uid);
        if (currentInfo == null) {
            dao.insert(new IMUserInfo[]{conversationModel.userInfo});
        } else {
            currentInfo = currentInfo.merge(conversationModel.userInfo);
            dao.update(currentInfo);
        }
    }

    /**
     * Skipped in check mode. Otherwise the moment is stored as an incoming message from the
     * conversation's sender id with received flag 1, and then added to the list.
     */
    private void insertDynamicMessage(CustomDynamicExtra moment) {
        if (AppConfig.getInstance().isCheckMode()) {
            return;
        }
        CustomDynamicMessage dynamicMessage = CustomDynamicMessage.obtainDynamic(moment);
        dynamicMessage.setUserInfo(currentUser);
        RongIMClient.getInstance().insertIncomingMessage(
                conversation.getConversationType(),
                conversation.getTargetId(),
                conversation.getSenderUserId(),
                new Message.ReceivedStatus(1),
                dynamicMessage,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        updateMessage(message);
                        Logger.info("mmm", "往左侧插入自定义动态成功, 刷新界面:" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "往左侧插入自定义动态失败:" + dynamicMessage +
                                "errorCode:" + errorCode.getMessage());
                    }
                });
    }

    @Override
    public void loadGifts() {
        if (conversation.getConversationType() != Conversation.ConversationType.PRIVATE) {
            return;
        }
        RongApi.getInstance().loadRoomGifts()
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new BaseObserver<LiveRoomGifts>() {
                    @Override
                    public void onNext(LiveRoomGifts gifts) {
                        roomGifts = gifts;
                        view.handleGiftPanelIntent();
                    }
                });
    }

    @Override
    public void loadAccountInfo() {
        if (conversation == null ||
                conversation.getConversationType() == SystemConversationProvider.getConversationType() ||
                (conversation.getConversationType()) == GroupConversationProvider.getConversationType()) {
            return;
        }
        RongApi.getInstance().loadAccountInfo(0)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new BaseObserver<AccountInfo>() {
                    @Override
                    public void onNext(AccountInfo accountInfo) {
                        view.showBalance(accountInfo.balance);
                    }
                });
    }

    @Override
    public LiveRoomGifts getRoomGifts() {
        return roomGifts;
    }

    @Override
    public HashMap<String, ReplyMsgInfo> getPendingReplies() {
        return pendingReplies;
    }

    @Override
    public void sendRechargeTask(String text) {
        insertNotification(CustomNotifMessage.obtainRechargeTask(text));
    }

    @Override
    public void sendGift(LiveGift gift, String content) {
        sendGiftMessage(gift, content);
    }

    /**
     * Stores the notification as incoming from the conversation's sender id with received flag 1,
     * and adds it to the list through updateMessage; failures are only logged.
     */
    private void insertNotification(CustomNotifMessage notifMessage) {
        notifMessage.setUserInfo(currentUser);
        RongIMClient.getInstance().insertIncomingMessage(
                conversation.getConversationType(),
                conversation.getTargetId(),
                conversation.getSenderUserId(),
                new Message.ReceivedStatus(1),
                notifMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        updateMessage(message);
                        Logger.info("mmm", "往左侧插入通知成功, 刷新界面:" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "往左侧插入通知成功:" + notifMessage);
                    }
                });
    }


    /**
     * Rebuilds the gift with the given content and stores it as a SENT outgoing message whose
     * GiftMsgInfo target is the partner.
     */
    private void insertGiftOutgoing(GiftInfo giftInfo, String content) {
        GiftInfo sentGift = GiftInfo.create(giftInfo.id, content, giftInfo.imgPreview, giftInfo.name,
                giftInfo.price);
        GiftMsgInfo msgInfo = GiftMsgInfo.create();
        msgInfo.targetId = conversation.getTargetId();
        CustomerMessage customerMessage = CustomerMessage.obtainGift(sentGift, msgInfo);
        customerMessage.setUserInfo(currentUser);
        RongIMClient.getInstance().insertOutgoingMessage(conversation.getConversationType(),
                conversation.getTargetId(),
                Message.SentStatus.SENT, customerMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        updateMessage(message);
                        Logger.info("mmm", "往右侧插入礼物成功, 刷新界面:" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "往右侧插入礼物失败:" + customerMessage);
                    }
                });
    }

    /**
     * The GiftMsgInfo target here is the signed-in user's id from UserInfoConfig, and the message
     * is stored as received from the conversation's sender id with flag 1.
     */
    private void insertGiftIncoming(GiftInfo giftInfo, String content) {
        GiftInfo receivedGift = GiftInfo.create(giftInfo.id, content, giftInfo.imgPreview, giftInfo.name,
                giftInfo.price);
        GiftMsgInfo msgInfo = GiftMsgInfo.create();
        msgInfo.targetId = UserInfoConfig.getInstance().id;
        CustomerMessage customerMessage = CustomerMessage.obtainGift(receivedGift, msgInfo);
        customerMessage.setUserInfo(currentUser);
        RongIMClient.getInstance().insertIncomingMessage(conversation.getConversationType(),
                conversation.getTargetId(),
                conversation.getSenderUserId(),
                new Message.ReceivedStatus(1),
                customerMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        updateMessage(message);
                        Logger.info("mmm", "往左侧插入礼物成功, 刷新界面:" + message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.info("mmm", "往左侧插入礼物失败:" + customerMessage);
                    }
                });
    }


    /**
     * Clears loadingHistory so later loads can run. Only error value -2 schedules a retry: a
     * one-second timer bound to ON_DESTROY, followed by a full pull-to-refresh reload. If -2 keeps
     * coming back, the cycle repeats every second until the owner is destroyed. Other errors are
     * only logged.
     */
    private void onHistoryError(RongIMClient.ErrorCode code) {
        loadingHistory = false;
        com.orhanobut.logger.Logger.e("code : " + code.getValue() + " , message : " + code.getMessage());
        if (code.getValue() == -2) {
            // 一秒后重新加载
            Observable.timer(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(tick -> this.loadHistoryDelayed(tick), RongConversationPresenter::logError);
        }
    }

    private void loadHistoryDelayed(Long tick) throws Exception {
        loadHistory(true);
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    /**
     * 将此次加载的历史消息和现有的拼接在一起
     *
     * @param list        从融云获得的消息记录
     * @param pullToRefresh 为 true 时没有更多消息也不提示
     */
    private void mergeHistory(List<Message> list, boolean pullToRefresh) {
        loadingHistory = false;
        view.hideRefreshing();
        // An empty or null page ends the load; only a non-refresh load shows the no-more-messages
        // toast.
        if (list == null || list.size() == 0) {
            if (!pullToRefresh) {
                CommonUtils.showToast(R.string.rong_no_more_messages);
            }
            return;
        }
        // Reversing the page makes its index 0 the oldest message, and that id becomes the anchor
        // for the next page.
        Collections.reverse(list);

        oldestMessageId = list.get(0).getMessageId();

        // 从现有列表中删除与新列表重复的消息
        for (Message m1 : new ArrayList<>(messages)) {
            for (Message m2 : list) {
                if (m1.getMessageId() == m2.getMessageId()) {
                    messages.remove(m1);
                    break;
                }
            }
        }

        // Hidden notifications are removed from the page only after the anchor is taken, so the
        // next request still starts from the page's true oldest message.
        if (AppConfig.getInstance().isKsChannel) {
            for (Message message : new ArrayList<>(list)) {
                if (isHiddenNotification(message.getContent())) {
                    list.remove(message);
                }
            }
        }
        // The final sort by ascending id sets the order wherever the page was inserted, and the
        // view gets a copy. Continuing the example: [17, 18] plus [19] sorts to [17, 18, 19].
        messages.addAll(0, list);
        Collections.sort(messages, (p1, p2) -> compareById(p1, p2));
        view.showMessages(new ArrayList<>(messages));
    }

    /**
     * Integer.compare gives the sign without subtracting ids, so large ids cannot overflow the
     * result.
     */
    private static int compareById(Message m1, Message m2) {
        return Integer.compare(m1.getMessageId(), m2.getMessageId());
    }

    /**
     * 加载表情列表，anchor 为空时优先使用已缓存的首页数据
     */
    @Override
    public void searchGif(String anchor, boolean noCache) {
        // A search that is still running is disposed first, so only the latest request can deliver
        // results.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        // A null anchor with a cached first page is served from cachedGifs with no request;
        // noCache only decides whether a failure shows a toast.
        if (anchor == null && cachedGifs != null) {
            view.showGifs(cachedGifs, null);
            return;
        }

        // No schedulers are set here, so the callbacks run on whatever thread searchGifs emits on.
        loadDisposable = RongApi.getInstance().searchGifs(anchor)
                .subscribe(gifs -> onGifsLoaded(anchor, gifs),
                        throwable -> onGifsError(noCache, throwable));
    }

    /**
     * For the first page (null anchor), the list is cached and its first item marked selected. The
     * flag is set on the cached objects, so later cache hits also show that item selected.
     */
    private void onGifsLoaded(String anchor, List<GifModel> gifs) throws Exception {
        if (anchor == null) {
            cachedGifs = gifs;
            if (gifs != null && gifs.size() > 0) {
                gifs.get(0).selected = true;
            }
        }

        view.showGifs(gifs, anchor);
    }

    private static void onGifsError(boolean noCache, Throwable throwable) throws Exception {
        Logger.info("mmm", "throwable" + throwable.getMessage());
        if (noCache) {
            CommonUtils.showToast(R.string.net_err_not_force);
        }
    }

    @Override
    public void sendGif(GifModel model) {
        sendImage(model.url, model.extra, true);
    }

    @Override
    public void loadActivities() {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE &&
                !AppConfig.getInstance().isCheckMode()) {
            ListCache.getInstance().loadList(view.getLifecycleOwner(), list -> showList(list));
        }
    }

    private void showList(List list) {
        view.showChatActivities(list);
    }

    @Override
    public void onUserInfoUpdated(IMUserInfo userInfo) {
    }

    /**
     * Every library stage except progress (attach, success, failure) goes to updateMessage, so the
     * listed message follows the library's stored copy by id.
     */
    private class ImageSendCallback extends RongIMClient.SendImageMessageCallback {
        @Override
        public void onAttached(Message message) {
            com.orhanobut.logger.Logger.d("消息插入数据库成功了：" + message);
            updateMessage(message);
        }

        @Override
        public void onSuccess(Message message) {
            com.orhanobut.logger.Logger.i("消息发送成功了：" + message);
            updateMessage(message);
        }

        @Override
        public void onProgress(Message message, int progress) {

        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            com.orhanobut.logger.Logger.e("消息发送失败了：" + message + " msg : " + errorCode.getMessage() +
                    " , errorCode : " + errorCode.getValue());
            updateMessage(message);
        }
    }

    /**
     * Same handling as ImageSendCallback for non-image sends, which report no progress stage.
     */
    private class MessageSendCallback implements IRongCallback.ISendMessageCallback {

        @Override
        public void onAttached(Message message) {
            com.orhanobut.logger.Logger.d("消息插入数据库成功了：" + message);
            updateMessage(message);
        }

        @Override
        public void onSuccess(Message message) {
            com.orhanobut.logger.Logger.i("消息发送成功了：" + message);
            updateMessage(message);
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            com.orhanobut.logger.Logger.e("消息发送失败了：" + message + " msg : " + errorCode.getMessage() +
                    " , errorCode : " + errorCode.getValue());
            updateMessage(message);
        }
    }
}
