/*
 * Shows one chat room of the IM and lets the user post text and gifts to it. initData loads
 * RoomViewModel for the room, registers for EventBus messages and prepends the newest 50 stored
 * messages. Live messages of this room are appended by onReceiveMessage. A sent text is stored
 * locally by RongIMClient as SENDING, shown, then posted through ChatHttpHelper. A gift goes
 * through the view model and, once the server accepts it, is stored as SENT and shown. The adapter
 * and all three row binders read the single messages list.
 */
package com.gj.rong.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.basemodule.utils.FragmentUtils;
import com.gj.rong.R;
import com.gj.rong.chat.ChatHttpHelper;
import com.gj.rong.event.ReceiveMessageEvent;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gj.basemodule.common.WebConstants;
import com.gj.basemodule.route.service.ChatNormalService;
import com.gj.rong.gift.ChatGiftPlayFragment;
import com.gj.rong.gift.GiftBottomSheetFragment;
import com.gj.rong.gift.RoomGiftBottomSheetFragment;
import com.lormedex.calridex.live.model.LiveGift;
import kotlin.Unit;
import com.gj.rong.room.itembinder.RoomMeMsgBinder;
import com.gj.rong.room.itembinder.RoomMeMsgHolder;
import com.gj.rong.room.itembinder.RoomNotifyMessageBinder;
import com.gj.rong.room.itembinder.RoomOtherMsgBinder;
import com.gj.rong.room.manager.RoomInfoManager;
import com.gj.rong.room.message.RoomCustomerAtMessage;
import com.gj.rong.room.message.RoomCustomerMessage;
import com.gj.rong.room.message.RoomNotifyMessage;
import com.gj.rong.room.model.RoomSendResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * One chat room (a CHATROOM conversation of the IM): its messages, the input that sends to it, the
 * gift layer that plays its gifts, and the gift panel.
 */
public class ChatRoomActivity extends BaseMFragmentActivity implements RoomMeMsgHolder.OnResendListener,
        RoomNotifyMessageBinder.NotifyClickListener, GiftBottomSheetFragment.GiftActionListener {
    private static final String EXTRA_ROOM_ID = "extra_room_id";

    private String roomId;
    private RoomViewModel viewModel;
    /** Oldest first, as the rows show them. */
    private final List<Message> messages = new ArrayList<>();
    /**
     * The adapter holds this same list object, so every change to messages needs a matching notify
     * call.
     */
    private final MultiTypeAdapter adapter = new MultiTypeAdapter(messages);
    private RecyclerView list;
    private EditText input;
    private RoomGiftBottomSheetFragment giftPanel;

    public static void start(Context context, String roomId) {
        context.startActivity(new Intent(context, ChatRoomActivity.class).putExtra(EXTRA_ROOM_ID, roomId));
    }

    /** The row of a message: notices, your own messages, others' messages. */
    static Class<? extends ItemViewBinder<Message, ?>> rowOf(Message message) {
        // Notices are tested first, so a notice gets the notice row whatever its direction. Any
        // other content goes by direction: SEND to the own-message row, everything else to the
        // others' row.
        if (message.getContent() instanceof RoomNotifyMessage) {
            return RoomNotifyMessageBinder.class;
        }
        return message.getMessageDirection() == Message.MessageDirection.SEND
                ? RoomMeMsgBinder.class : RoomOtherMsgBinder.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_room;
    }

    @Override
    public void setupFragment() {
        // Restored fragments survive recreation in their containers, so a new gift player is added
        // only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.containerGift) == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), ChatGiftPlayFragment.newInstance(), R.id.containerGift);
        }
        // A restored panel is reused. Either way the listener is set again below, because it must
        // point at this activity instance.
        giftPanel = (RoomGiftBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.containerGiftPanel);
        if (giftPanel == null) {
            giftPanel = new RoomGiftBottomSheetFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(), giftPanel, R.id.containerGiftPanel);
        }
        giftPanel.setListener(this);
    }

    @Override
    protected void initListeners() {
        RoomMeMsgBinder meBinder = new RoomMeMsgBinder(null, this);
        RoomOtherMsgBinder otherBinder = new RoomOtherMsgBinder(null);
        RoomNotifyMessageBinder notifyBinder = new RoomNotifyMessageBinder(this);
        meBinder.setMessages(messages);
        otherBinder.setMessages(messages);
        notifyBinder.setMessages(messages);
        // One Message class maps to three binders; the class linker picks one per item with rowOf.
        // All three are handed the list the rows are built from.
        adapter.register(Message.class).to(meBinder, otherBinder, notifyBinder)
                .withClassLinker((position, message) -> rowOf(message));
        list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        input = findViewById(R.id.et_input);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            sendText(input.getText().toString().trim());
            input.setText("");
        });
        findViewById(R.id.iv_gift).setOnClickListener(v -> giftPanel.show());
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
        viewModel = new ViewModelProvider(this).get(RoomViewModel.class);
        viewModel.load(roomId);
        // Registered before the history request, so live messages that arrive meanwhile are
        // already appended when the history lands.
        EventBus.getDefault().register(this);
        // -1 as the last message id with a count of 50 asks for the newest 50 messages of the
        // CHATROOM conversation.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.CHATROOM, roomId, -1, 50,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> history) {
                        // The history is reversed into the list's oldest-first order and inserted
                        // at index 0, ahead of any live messages already appended. With 50 stored
                        // messages and 2 live ones, the live ones end up at positions 50 and 51.
                        Collections.reverse(history);
                        messages.addAll(0, history);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ReceiveMessageEvent event) {
        Message message = event.message;
        // Only CHATROOM messages whose target is this room pass; messages of other conversations
        // on the same bus are ignored.
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                && roomId.equals(message.getTargetId())) {
            addMessage(message);
            // Shown first, then handed to the view model, which plays it only when it is a gift
            // message.
            viewModel.receive(message);
        }
    }

    private void addMessage(Message message) {
        // Appends at the end, announces only that one insertion and scrolls to it, which keeps the
        // newest message at the bottom.
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        list.scrollToPosition(messages.size() - 1);
    }

    private void sendText(String text) {
        // Empty input sends nothing; the send button already trims the text, so whitespace-only
        // input also stops here.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // RoomViewModel fills the owner flag when the member list loads; until then isOwner reads
        // false.
        boolean owner = RoomInfoManager.getInstance().isOwner(roomId);
        // The message is stored locally first with SENDING status, so there is an IM Message to
        // show and redraw before the server answers.
        RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.CHATROOM, roomId,
                Message.SentStatus.SENDING, RoomCustomerAtMessage.obtain(text, owner, roomId),
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        addMessage(message);
                        send(message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void send(Message message) {
        // The server call takes the message type from the content's extra and the text from the
        // content, with the signed-in user's id as the sender.
        RoomCustomerMessage content = (RoomCustomerMessage) message.getContent();
        ChatHttpHelper.getInstance().sendRoomMessage(message, roomId, UserInfoConfig.getInstance().id, "",
                content.getExtra().msgInfo.messageType, content.getContent(), null, null, null,
                new Observer<RoomSendResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull RoomSendResult result) {
                        // Success and failure both only redraw the row. The row shows whatever
                        // status the message holds, and this observer never sets it.
                        adapter.notifyItemChanged(messages.indexOf(message));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        adapter.notifyItemChanged(messages.indexOf(message));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onResend(@Nullable Message message) {
        message.setSentStatus(Message.SentStatus.SENDING);
        adapter.notifyItemChanged(messages.indexOf(message));
        send(message);
    }

    @Override
    public void onBalanceClick() {
        viewModel.closeGiftPanel();
        ARouter.getInstance().navigation(ChatNormalService.class).openWebPage(this,
                WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL), true);
    }

    @Override
    public void onSendGift(LiveGift gift, String count) {
        // The panel's selected receiver may be null, meaning the whole room. The callback runs
        // only after the server accepts the gift.
        viewModel.sendGift(gift, count, giftPanel.selectedReceiver(), message -> {
            // Stored directly as SENT because the server has already accepted the gift. It goes
            // only through addMessage, not viewModel.receive, so it is not played a second time.
            RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.CHATROOM, roomId,
                    Message.SentStatus.SENT, message, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message sent) {
                            addMessage(sent);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            // The Kotlin lambda type returns Unit, so Java must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onPanelResume() {
    }

    @Override
    public void onDefaultClick(@Nullable String text) {
    }

    @Override
    public void onUserClick(@NonNull String uid, @NonNull String nickname) {
        // Tapping a user in a notice posts a welcome text naming them, by the same path as typed
        // text.
        sendText(getString(R.string.room_welcome, nickname));
    }
}
