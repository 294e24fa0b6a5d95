/*
 * Checks ChatHttpHelper.sendMessage against the test server. Each message is first stored locally
 * as SENDING through RongIMClient, then sent, and the outcome is observed twice: as a SendResult
 * from SendResultDispatcher and as the stored message's final status. The uid argument becomes the
 * current user before sending, and error branches are driven either by server state such as coins
 * or by failNext. failNext makes the next call to the send URL fail with a chosen code, message
 * and data.
 */
package com.gj.rong.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.conversation.ConversationActivityTest;
import com.gj.rong.message.CustomNotifMessage;
import com.lormedex.calridex.event.RewardShowEvent;
import com.zhima.rrzb.server.ChatArea;
import com.zhima.rrzb.server.ServerRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatHttpHelperTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Collects RewardShowEvent posts; it is registered only around the 50204 send, so no other
     * send can add to it.
     */
    public static class Rewards {
        final List<RewardShowEvent> events = new ArrayList<>();

        @Subscribe
        public void on(RewardShowEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        // Clears the IM state between tests and restores the default user 10001.
        IMServer.getInstance().reset();
        UserInfoConfig.getInstance().id = "10001";
    }

    /** Stores a SENDING text to 10002, sends it through the helper as the user, waits for the answer. */
    private static Message[] send(String uid, String type, boolean notice) {
        UserInfoConfig.getInstance().id = uid;
        // out[0] is the message as inserted; out[1] is the same id read back from the store once
        // the send has settled.
        Message[] out = new Message[2];
        // Inserting first gives the message id that the send then updates; the await below covers
        // a callback that arrives later.
        RongIMClient.getInstance().insertOutgoingMessage(PRIVATE, "10002", Message.SentStatus.SENDING,
                TextMessage.obtain("hello 微信"), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        out[0] = message;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        ServerRule.await(() -> out[0] != null);
        List<SendResult> results = new ArrayList<>();
        // Subscribed before sendMessage so that a result emitted during the send is not missed.
        Disposable d = SendResultDispatcher.getInstance().observeResults().subscribe(results::add);
        ChatHttpHelper.getInstance().sendMessage(null, out[0], type, "10002", "hello 微信", null, 2,
                PRIVATE, "10002", notice);
        // Waits for both signals: a result, and a stored status that has moved past SENDING to
        // SENT or FAILED.
        ServerRule.await(() -> !results.isEmpty() && stored(out[0].getMessageId()).getSentStatus() != Message.SentStatus.SENDING);
        // Disposed so that later sends cannot add to this list.
        d.dispose();
        out[1] = stored(out[0].getMessageId());
        // The result must carry the very message that was inserted.
        assertEquals(out[0], results.get(0).getMessage());
        sentResults.add(results.get(0));
        return out;
    }

    /**
     * Static and never cleared, so last() is the most recent result of the whole run; each test
     * reads it right after its own send.
     */
    private static final List<SendResult> sentResults = new ArrayList<>();

    /**
     * Linear lookup by id in the conversation store; it returns null when the id is absent.
     */
    private static Message stored(int id) {
        for (Message m : ConversationActivityTest.stored()) {
            if (m.getMessageId() == id) {
                return m;
            }
        }
        return null;
    }

    private static SendResult last() {
        return sentResults.get(sentResults.size() - 1);
    }

    @Test
    public void sentMessageEndsSentInTheStoreAndAsResultWithTheServerNotice() {
        Message[] m = send("10001", "TxtMsg", true);
        assertEquals(Message.SentStatus.SENT, m[1].getSentStatus());
        // The server's extras come back with intimacy 2 and totalMfCoin as the string "498".
        assertEquals(2, last().getExtra().intimacy);
        assertEquals("498", last().getExtra().totalMfCoin);
        assertNull(last().getError());
        // The server notice arrives as a CustomNotifMessage at the head of the store, and exactly
        // one message reached ChatArea.
        ServerRule.await(() -> ConversationActivityTest.stored().get(0).getContent() instanceof CustomNotifMessage);
        assertEquals(1, server.area(ChatArea.class).messages.size());
    }

    @Test
    public void errorCodesTakeTheirBranches() throws Exception {
        // 10013 restricted, 50202 image without avatar: FAILED, no toast (the screen answers)
        assertEquals(Message.SentStatus.FAILED, send("10003", "TxtMsg", true)[1].getSentStatus());
        assertEquals(10013, last().getError().getCode());
        send("10002", "ImgMsg", true);
        assertEquals(50202, last().getError().getCode());
        // 50203 with its JSON data for the recharge dialog
        server.area(com.zhima.rrzb.server.UsersArea.class).user("10001").coins = 1;
        send("10001", "TxtMsg", true);
        assertEquals(50203, last().getError().getCode());
        assertTrue(((JSONObject) last().getError().getData()).has("rechargeUrl"));
        // None of the codes so far may raise a toast.
        assertNull(ShadowToast.getLatestToast());
        // 50204: a red packet shown through RewardShowEvent
        Rewards rewards = new Rewards();
        EventBus.getDefault().register(rewards);
        // Scripts a 50204 whose data carries redPackedId rp7, which must surface as the reward
        // bean's taskIds.
        server.server().failNext(ApiUrls.URL_CHAT_SEND_MESSAGE, 50204, "红包",
                Collections.singletonMap("redPackedId", "rp7"));
        send("10001", "TxtMsg", true);
        EventBus.getDefault().unregister(rewards);
        assertEquals("rp7", rewards.events.get(0).bean.taskIds);
        // any other code: the notice inserted into the conversation, or a toast without it
        server.server().failNext(ApiUrls.URL_CHAT_SEND_MESSAGE, 50001, "对方拒收", null);
        send("10001", "TxtMsg", true);
        ServerRule.await(() -> ConversationActivityTest.stored().get(0).getContent() instanceof CustomNotifMessage);
        assertEquals("对方拒收", ((CustomNotifMessage) ConversationActivityTest.stored().get(0).getContent()).getContent());
        assertNull(ShadowToast.getLatestToast());
        // With notice false, the same error leaves the message FAILED and shows the msg as a toast
        // instead.
        server.server().failNext(ApiUrls.URL_CHAT_SEND_MESSAGE, 50001, "对方拒收", null);
        assertEquals(Message.SentStatus.FAILED, send("10001", "TxtMsg", false)[1].getSentStatus());
        assertEquals("对方拒收", ShadowToast.getTextOfLatestToast());
    }
}
