/*
 * Covers the chat message types and their delivery. The first test round-trips gift, text and
 * recharge-task messages through encode and Parcel and checks that blocked extras are rejected.
 * The second pushes a private message through IMServer and checks the EventBus events, the stored
 * message and the conversation's unread count. The test object itself subscribes to EventBus and
 * collects both event types in arrival order.
 */
package com.gj.rong.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.gj.rong.event.NewConversationEvent;
import com.gj.rong.event.ReceiveMessageEvent;
import com.gj.rong.model.CustomExtra;
import com.gj.rong.model.GiftInfo;
import com.gj.rong.model.GiftMsgInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageTypesTest {
    /**
     * Filled by the two subscriber methods while this object is registered.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(NewConversationEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ReceiveMessageEvent event) {
        events.add(event);
    }

    @Test
    public void chatMessagesSurviveEncodeAndParcel() {
        CustomerMessage gift = CustomerMessage.obtainGift(GiftInfo.create("7", "3", "img", "rose", 10), GiftMsgInfo.create());
        // Decoding the encoded bytes must keep the gift type, name and content.
        CustomerMessage decoded = new CustomerMessage(gift.encode());
        assertTrue(MessageTypeUtils.isGift(decoded.getExtra()));
        assertEquals("rose", decoded.getExtra().gift.name);
        assertEquals("3", decoded.getExtra().gift.content);

        Parcel parcel = Parcel.obtain();
        CustomerMessage.obtainText("hi", "TxtMsg", null).writeToParcel(parcel, 0);
        // Rewinds so that reading starts where writing began.
        parcel.setDataPosition(0);
        CustomerMessage parcelled = CustomerMessage.CREATOR.createFromParcel(parcel);
        assertEquals("hi", parcelled.getContent());
        assertEquals("TxtMsg", parcelled.getExtra().contentType);

        CustomNotifMessage task = new CustomNotifMessage(CustomNotifMessage.obtainRechargeTask("go").encode());
        assertEquals(CustomNotifMessage.TYPE_RECHARGE_TASK, task.getExtra().type);
        assertEquals("go", task.getContent());

        CustomExtra blocked = new CustomExtra();
        blocked.blocked = 1;
        // A blocked flag of 1 makes the extra invalid.
        assertEquals(false, MessageExtraUtils.isValidExtra(blocked));
    }

    @Test
    public void aDeliveredMessageReachesEventBusSubscribers() {
        // Drains earlier main-looper work before the IM server is reset, so no stale delivery
        // lands in events.
        shadowOf(Looper.getMainLooper()).idle();
        IMServer.getInstance().reset();
        EventBus.getDefault().register(this);
        try {
            IMServer.getInstance().push(Conversation.ConversationType.PRIVATE, "u2", "u2", CustomerMessage.obtain("hello"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The receive event arrives first, then the new-conversation event, and both carry the
        // same message.
        assertEquals(2, events.size());
        Message message = ((NewConversationEvent) events.get(1)).message;
        assertEquals(message, ((ReceiveMessageEvent) events.get(0)).message);
        // A positive id shows that the message was stored, not just passed through.
        assertTrue(message.getMessageId() > 0);
        assertEquals("hello", ((CustomerMessage) message.getContent()).getContent());
        assertEquals(Message.MessageDirection.RECEIVE, message.getMessageDirection());

        List<Conversation> found = new ArrayList<>();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "u2",
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        found.add(conversation);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The conversation callback is posted to the main looper, so found stays empty until the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // One delivered message gives one unread message.
        assertEquals(1, found.get(0).getUnreadMessageCount());
    }
}
