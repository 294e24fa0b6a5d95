package com.gj.rong.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.R;
import com.gj.rong.bean.RongModel;
import com.zhima.rrzb.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    @Rule
    public final ServerRule server = new ServerRule();
    private ConversationActivity activity;

    @Before
    public void setUp() {
        IMServer.getInstance().reset();
        UserInfoConfig.getInstance().id = "10001";
        UserInfoConfig.getInstance().headPic = "https://img.example.invalid/me.png";
        boolean[] connected = {false};
        RongIMClient.connect(IMServer.getInstance().issueToken("10001"), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                connected[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        ServerRule.await(() -> connected[0]);
    }

    private void open(int incoming, String draft) {
        for (int i = 0; i < incoming; i++) {
            IMServer.getInstance().push(PRIVATE, "20002", "20002", TextMessage.obtain("m" + i));
        }
        if (draft != null) {
            RongIMClient.getInstance().saveTextMessageDraft(PRIVATE, "20002", draft, null);
        }
        idle();
        IMUserInfo user = new IMUserInfo();
        user.uid = "20002";
        user.nickname = "Lily";
        user.systemId = 2;
        RongModel model = new RongModel(Conversation.obtain(PRIVATE, "20002", "Lily"), user);
        Intent intent = new Intent().putExtra(ConversationActivity.EXTRA_RONG_MODEL, model);
        ActivityController<ConversationActivity> controller =
                Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static List<Message> stored() {
        List<List<Message>> page = new ArrayList<>();
        RongIMClient.getInstance().getHistoryMessages(PRIVATE, "20002", -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                page.add(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        ServerRule.await(() -> !page.isEmpty());
        return page.get(0);
    }

    @Test
    public void opensWithTitleHistoryPagesDraftReadAndButtons() {
        open(25, "hi there");
        assertEquals("Lily", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // the last page of 20, and the partner's new moment (server) inserted after it
        assertEquals(21, rows());
        assertEquals("hi there", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
        assertTrue(stored().get(0).getReceivedStatus().isRead());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_call).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_gift).getVisibility());
        // swipe down: the older page
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        ServerRule.await(() -> rows() == 26);
    }

    @Test
    public void sendsTextShownSentAndRefusesEmptyText() {
        open(0, null);
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.rong_empty_send_message), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_input)).setText("hello");
        activity.findViewById(R.id.btn_send).performClick();
        ServerRule.await(() -> !stored().isEmpty() && stored().get(0).getSentStatus() == Message.SentStatus.SENT);
        ServerRule.await(() -> rows() == 2);
    }

    public static class Events {
        final List<Object> events = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(com.gj.rong.event.RongModelEvent event) {
            events.add(event);
        }
    }

    @Test
    public void receivesForThisConversationReadAndOthersAsTheUnreadDot() {
        open(0, null);
        IMServer.getInstance().push(PRIVATE, "20002", "20002", TextMessage.obtain("new"));
        ServerRule.await(() -> rows() == 2);
        assertTrue(stored().get(0).getReceivedStatus().isRead());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_unread_chat).getVisibility());
        IMServer.getInstance().push(PRIVATE, "30003", "30003", TextMessage.obtain("other"));
        ServerRule.await(() -> activity.findViewById(R.id.iv_unread_chat).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backSavesTheDraftAndTellsTheList() {
        open(0, null);
        Events events = new Events();
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        ((EditText) activity.findViewById(R.id.et_input)).setText("later");
        activity.onBackPressed();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        assertTrue(activity.isFinishing());
        assertEquals(1, events.events.size());
        String[] draft = {null};
        RongIMClient.getInstance().getTextMessageDraft(PRIVATE, "20002", new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                draft[0] = s;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        ServerRule.await(() -> "later".equals(draft[0]));
    }

    @Test
    public void giftPanelSendsTheGiftShowsBalanceIntimacyAndStoresIt() {
        open(0, null);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        // the panel opens once the gifts have come from the server
        ServerRule.await(() -> {
            // past the panel's double-click guard
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            activity.findViewById(R.id.iv_gift).performClick();
            return pager.getChildCount() > 0;
        });
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 300);
        grid.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_send).performClick();
        ServerRule.await(() -> ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString().endsWith("90"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlIntimacy).getVisibility());
        assertEquals("10", ((TextView) activity.findViewById(R.id.tvIntimacyValue)).getText().toString());
        ServerRule.await(() -> stored().get(0).getContent() instanceof com.gj.rong.message.CustomerMessage);
        assertEquals("玫瑰", ((com.gj.rong.message.CustomerMessage) stored().get(0).getContent()).getExtra().gift.name);
    }

    @Test
    public void callSheetFromPartnerInfoReachesPrepareCall() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        open(0, null);
        activity.findViewById(R.id.iv_call).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup list = (android.view.ViewGroup) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        idle();
        assertEquals("20002", org.robolectric.util.ReflectionHelpers.getField(
                com.calridex.audiochat.onevone.common.ChatCallManager.getInstance(), "callTargetId"));
    }

    @Test
    public void interceptorDecidesSendsWithoutTheServer() {
        open(0, null);
        boolean[] intercepted = {true};
        com.gj.rong.ChatSessionManager.getInstance().setInterceptor(new com.gj.rong.ChatSessionManager.Interceptor() {
            @Override
            public boolean isIntercepted() {
                return intercepted[0];
            }

            @Override
            public String getPromptMessage() {
                return "先互相关注";
            }
        });
        try {
            EditText input = activity.findViewById(R.id.et_input);
            input.setText("a");
            activity.findViewById(R.id.btn_send).performClick();
            // intercepted: FAILED, and the prompt inserted as a notice (sends from the button skip the check)
            ServerRule.await(() -> stored().get(0).getContent() instanceof com.gj.rong.message.CustomNotifMessage);
            assertEquals(Message.SentStatus.FAILED, stored().get(1).getSentStatus());
            intercepted[0] = false;
            input.setText("b");
            activity.findViewById(R.id.btn_send).performClick();
            ServerRule.await(() -> stored().get(0).getSentStatus() == Message.SentStatus.SENT);
            assertTrue(server.area(com.zhima.rrzb.server.ChatArea.class).messages.isEmpty());
        } finally {
            com.gj.rong.ChatSessionManager.getInstance().setInterceptor(null);
        }
    }
}
