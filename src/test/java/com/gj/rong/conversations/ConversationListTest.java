/*
 * Tests the conversation list fragment hosted in TestConversationListActivity against IMServer and
 * the ServerRule backend. setUp resets IMServer, sets user 1000 with an IMServer token, connects,
 * and pushes three messages from partners 2001 and 2002. A test then calls start and compares the
 * whole list as "name|preview|unread" strings through awaitRows. Tests also act through the
 * fragment's view model, got with the fragment as owner, and check the read-all header, the
 * connection text, started activities and toasts.
 */
package com.gj.rong.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.IMManager;
import com.gj.rong.R;
import com.gj.rong.bean.RongModel;
import com.gj.rong.bean.SystemMessageBundle;
import com.gj.rong.conversation.ConversationActivity;
import com.gj.rong.conversations.viewmodel.ConversationListViewModel;
import com.gj.rong.event.RongModelEvent;
import com.gj.rong.message.CustomerMessage;
import com.zhima.rrzb.server.ConversationListArea;
import com.zhima.rrzb.server.ServerRule;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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
        // Drains the main looper before the reset, so tasks queued earlier don't reach the fresh
        // server.
        shadowOf(Looper.getMainLooper()).idle();
        IMServer.getInstance().reset();
        UserInfoConfig.getInstance().id = "1000";
        // The token is issued by IMServer for the same id, so connect signs in as user 1000.
        UserInfoConfig.getInstance().ryToken = IMServer.getInstance().issueToken("1000");
        // The connect callbacks do nothing; later steps depend only on the server's own state.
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
        // Partner 2001 ends with 2 unread and 2002 with 1.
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
        shadowOf(Looper.getMainLooper()).idle(); // its NewConversationEvent goes out now
        try {
            Thread.sleep(3); // conversations are ordered by time: one per millisecond at least
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void start() {
        // Builds and resumes the host activity and takes the list fragment from its container.
        controller = Robolectric.buildActivity(TestConversationListActivity.class).setup();
        fragment = (ConversationListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.containerList);
    }

    private ConversationListViewModel viewModel() {
        // With the fragment as owner, the provider returns the fragment's existing view model, so
        // the test reads and drives the same streams as the list.
        return new ViewModelProvider(fragment).get(ConversationListViewModel.class);
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** Each row as "name|preview|unread" ("" when nothing is unread). */
    private List<String> rows() {
        RecyclerView list = fragment.requireView().findViewById(R.id.rvConversations);
        // Exact 480×2000 measure specs lay out every row as a child. Rows are read from laid-out
        // children, not the adapter, so only rows that fit count.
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
        List<String> want = Arrays.asList(expected);
        // Compares the whole list, so order, names, previews and unread counts must all match.
        ServerRule.await(() -> rows().equals(want));
    }

    @Test
    public void listsConversationsNewestFirstWithPartnerPreviewUnreadAndSystemMessages() {
        start();
        awaitRows("系统消息|欢迎来到聊天广场|1", "阿杰|你好|1", "小雨|今晚直播吗|2");
        // The header sums unread across rows: 1 + 1 + 2 = 4.
        assertEquals("全部已读 (4)", text(R.id.tvReadAll));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.tvConnection).getVisibility());
        // Nothing has been tapped yet, so no chat model has been emitted.
        assertNull(viewModel().getRongModelStream().getValue());
    }

    @Test
    public void newMessagesMoveOrInsertRowsChangedOnesAreReadAnewAndTheConnectionShows() {
        start();
        awaitRows("系统消息|欢迎来到聊天广场|1", "阿杰|你好|1", "小雨|今晚直播吗|2");
        push("2001", "来了");
        push("2003", "hi");
        // 2001's third message moves its row to the top, then the new partner 2003 goes above it.
        // The header becomes 1 + 3 + 1 + 1 = 6.
        awaitRows("Mia|hi|1", "小雨|来了|3", "系统消息|欢迎来到聊天广场|1", "阿杰|你好|1");
        assertEquals("全部已读 (6)", text(R.id.tvReadAll));

        // read in the chat screen, which tells the list
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "2001", null);
        EventBus.getDefault().post(new RongModelEvent(
                new RongModel(Conversation.obtain(Conversation.ConversationType.PRIVATE, "2001", null), null)));
        awaitRows("Mia|hi|1", "小雨|来了|", "系统消息|欢迎来到聊天广场|1", "阿杰|你好|1");
        assertEquals("全部已读 (3)", text(R.id.tvReadAll));

        // A connection status change is shown in tvConnection on the next looper drain.
        IMServer.getInstance().changeStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你的账号已在其他设备登录", text(R.id.tvConnection));
    }

    private View row(int index) {
        // rows() is called first to measure and lay out the list, so getChildAt finds the row.
        rows();
        return ((RecyclerView) fragment.requireView().findViewById(R.id.rvConversations)).getChildAt(index);
    }

    private void longPressAndPick(int index, int action) {
        row(index).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the long-press menu entry at position action; the calls below note which index
        // does what.
        dialog.getListView().performItemClick(null, action, action);
    }

    @Test
    public void tapOpensOnlyPermittedChatsAndLongPressActionsChangeTheRows() {
        // 2003 is pushed before start, so its row is part of the first load.
        push("2003", "hi");
        start();
        awaitRows("系统消息|欢迎来到聊天广场|1", "Mia|hi|1", "阿杰|你好|1", "小雨|今晚直播吗|2");

        row(1).performClick();
        // Row 1, partner 2003, opens no chat; only a toast answers.
        ServerRule.await(() -> "对方只接受好友的私聊".equals(ShadowToast.getTextOfLatestToast()));
        row(3).performClick();
        ServerRule.await(() -> viewModel().getRongModelStream().getValue() != null);
        // Row 3, partner 2001, starts ConversationActivity with that conversation's model.
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", ((RongModel) chat.getParcelableExtra(ConversationActivity.EXTRA_RONG_MODEL))
                .conversation.getTargetId());
        // Opening the chat clears that row's unread badge.
        awaitRows("系统消息|欢迎来到聊天广场|1", "Mia|hi|1", "阿杰|你好|1", "小雨|今晚直播吗|");

        longPressAndPick(2, 0); // top
        awaitRows("阿杰|你好|1", "系统消息|欢迎来到聊天广场|1", "Mia|hi|1", "小雨|今晚直播吗|");
        push("2001", "在");      // newest, but below the topped row
        awaitRows("阿杰|你好|1", "小雨|在|1", "系统消息|欢迎来到聊天广场|1", "Mia|hi|1");
        longPressAndPick(2, 3); // hide: read
        awaitRows("阿杰|你好|1", "小雨|在|1", "系统消息|欢迎来到聊天广场|", "Mia|hi|1");
        longPressAndPick(1, 2); // clear messages
        awaitRows("阿杰|你好|1", "小雨||", "系统消息|欢迎来到聊天广场|", "Mia|hi|1");
        longPressAndPick(3, 1); // delete
        awaitRows("阿杰|你好|1", "小雨||", "系统消息|欢迎来到聊天广场|");
        longPressAndPick(0, 0); // cancel top
        // Without the top mark, the row goes back to its place by time.
        awaitRows("小雨||", "系统消息|欢迎来到聊天广场|", "阿杰|你好|1");
    }

    @Test
    public void refreshLoadMoreAndReadAll() {
        for (int i = 0; i < 25; i++) {
            push(String.valueOf(3000 + i), "m" + i);
        }
        start();
        RecyclerView list = fragment.requireView().findViewById(R.id.rvConversations);
        // The first load stops at 20 items though more conversations exist.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 20);
        viewModel().loadMore();
        // loadMore appends the next page, giving 28 items.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 28);

        SystemMessageBundle.Item item = new SystemMessageBundle.Item();
        item.content = "新活动上线";
        // A new system item is added on the backend; the refresh shows it in the system row with
        // unread 2 and drops back to the first page of 20.
        server.area(ConversationListArea.class).system.messages.add(item);
        viewModel().refreshConversations();
        // a refresh starts again from the first page
        ServerRule.await(() -> rows().get(0).equals("系统消息|新活动上线|2") && list.getAdapter().getItemCount() == 20);

        fragment.requireView().findViewById(R.id.tvReadAll).performClick();
        // Read-all clears every row, so the header count becomes 0.
        ServerRule.await(() -> text(R.id.tvReadAll).equals("全部已读 (0)"));
    }

    @Test
    public void avatarTapLoadsTheRoomAndItsErrorsDropTheRowOrReport() {
        push("2003", "hi");
        start();
        awaitRows("系统消息|欢迎来到聊天广场|1", "Mia|hi|1", "阿杰|你好|1", "小雨|今晚直播吗|2");
        row(3).findViewById(R.id.ivAvatar).performClick();
        ServerRule.await(() -> viewModel().getConversationResultStream().getValue() != null);
        // Partner 2001's avatar starts an activity with the room id 9001 as "extra_room_id".
        assertEquals("9001", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("extra_room_id"));

        row(2).findViewById(R.id.ivAvatar).performClick(); // 102: the room is gone, so is the row
        awaitRows("系统消息|欢迎来到聊天广场|1", "Mia|hi|1", "小雨|今晚直播吗|2");
        row(1).findViewById(R.id.ivAvatar).performClick(); // 106: reported
        // The last result posted is unsuccessful, and its message is shown as a toast.
        ServerRule.await(() -> !viewModel().getConversationResultStream().getValue().getSuccess());
        assertEquals("直播间已加密", ShadowToast.getTextOfLatestToast());
    }
}
