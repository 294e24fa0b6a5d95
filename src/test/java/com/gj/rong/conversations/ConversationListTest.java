package com.gj.rong.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.IMManager;
import com.gj.rong.R;
import com.gj.rong.conversations.viewmodel.ConversationListViewModel;
import com.gj.rong.message.CustomerMessage;
import com.zhima.rrzb.server.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private ActivityController<TestConversationListActivity> controller;
    private ConversationListFragment fragment;

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle();
        IMServer.getInstance().reset();
        UserInfoConfig.getInstance().id = "1000";
        UserInfoConfig.getInstance().ryToken = IMServer.getInstance().issueToken("1000");
        IMManager.getInstance().connect(UserInfoConfig.getInstance().ryToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        push("2001", "在吗");
        push("2001", "今晚直播吗");
        push("2002", "你好");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static void push(String uid, String text) {
        IMServer.getInstance().push(Conversation.ConversationType.PRIVATE, uid, uid,
                CustomerMessage.obtainText(text, "TxtMsg", null));
        try {
            Thread.sleep(3); // conversations are ordered by time: one per millisecond at least
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(TestConversationListActivity.class).setup();
        fragment = (ConversationListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.containerList);
    }

    private ConversationListViewModel viewModel() {
        return new ViewModelProvider(fragment).get(ConversationListViewModel.class);
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** Each row as "name|preview|unread" ("" when nothing is unread). */
    private List<String> rows() {
        RecyclerView list = fragment.requireView().findViewById(R.id.rvConversations);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.tvUnread);
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvContent)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
        }
        return rows;
    }

    private void awaitRows(String... expected) {
        List<String> want = java.util.Arrays.asList(expected);
        ServerRule.await(() -> rows().equals(want));
    }

    @Test
    public void listsConversationsNewestFirstWithPartnerPreviewUnreadAndSystemMessages() {
        start();
        awaitRows("系统消息|欢迎来到聊天广场|1", "阿杰|你好|1", "小雨|今晚直播吗|2");
        assertEquals("全部已读 (4)", text(R.id.tvReadAll));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.tvConnection).getVisibility());
        assertNull(viewModel().getRongModelStream().getValue());
    }
}
