/*
 * Robolectric tests that drive the one-to-one chat screen against the in-process IMServer and the
 * ServerRule backend. Each test seeds incoming messages or a draft and builds the activity through
 * open. It then acts on views and checks adapter rows, the message store read back through
 * stored(), toasts, dialogs and the records the backend's ChatArea keeps. setUp resets IMServer
 * and signs in before any screen exists, and tearDown destroys every controller open created. The
 * helpers are package-visible or static, so RongConversationPresenterTest can run the same screen
 * through its own instance of this class.
 */
package com.gj.rong.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.db.AppDatabase;
import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.rong.R;
import com.gj.rong.bean.RongModel;
import com.gj.rong.fragment.RongConversationFragment;
import com.gj.rong.message.CustomDynamicMessage;
import com.gj.rong.message.CustomerMessage;
import com.zhima.rrzb.server.ChatArea;
import com.zhima.rrzb.server.ServerRule;
import com.zhima.rrzb.server.UsersArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import me.drakeet.multitype.MultiTypeAdapter;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    /**
     * Public so JUnit applies it; RongConversationPresenterTest reads this same field and
     * registers it as its own rule.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    ConversationActivity activity;
    /**
     * Every controller open builds, in order. A test that opens twice keeps both screens alive
     * until tearDown destroys them.
     */
    private final List<ActivityController<ConversationActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The reset comes before sign-in, so messages, drafts and conversations from an earlier
        // test never show in this one.
        IMServer.getInstance().reset();
        server.area(UsersArea.class).signIn();
        // The screen loads history and drafts through RongIMClient, so the connection has to be
        // CONNECTED before any test calls open.
        ServerRule.await(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** Closes the screens: their presenters and fragments leave the event bus. */
    @After
    public void tearDown() {
        for (ActivityController<ConversationActivity> controller : opened) {
            // Runs the remaining lifecycle steps in Android's order, so each screen's teardown
            // code runs as it would on a device.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Stores `incoming` text messages m0, m1, … from partner 10002 and an optional draft, then
     * opens with partner info already known. For example, open(25, "hi there") stores 25 messages
     * and the draft before the screen first reads them.
     */
    void open(int incoming, String draft) {
        for (int i = 0; i < incoming; i++) {
            IMServer.getInstance().push(PRIVATE, "10002", "10002", TextMessage.obtain("m" + i));
        }
        if (draft != null) {
            RongIMClient.getInstance().saveTextMessageDraft(PRIVATE, "10002", draft, null);
        }
        // Drains the pushes and the draft save first, so the screen's first history and draft
        // reads already see them.
        idle();
        IMUserInfo user = new IMUserInfo();
        user.uid = "10002";
        user.nickname = "Leo";
        user.systemId = 2;
        open(new RongModel(Conversation.obtain(PRIVATE, "10002", "Leo"), user));
    }

    /**
     * Takes a ready model, so a test can pass null partner info and make the screen fetch it.
     */
    private void open(RongModel model) {
        Intent intent = new Intent().putExtra(ConversationActivity.EXTRA_RONG_MODEL, model);
        ActivityController<ConversationActivity> controller =
                Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        activity = controller.get();
        opened.add(controller);
        // Lets the loads started while the screen came up post their results before the test
        // inspects views.
        idle();
    }

    /**
     * Twenty rounds, each draining the main looper and then sleeping 10 ms. Work on other threads
     * that posts back to the main thread gets about 200 ms to land and run; a single drain would
     * miss tasks posted after it returned.
     */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interruption into a test failure rather than letting the loop go on
                // with a short wait.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Counts every adapter item, not only messages; with 20 messages loaded it reads 21 because of
     * the partner's moment row.
     */
    int rows() {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Reads up to 100 messages before the newest (-1), newest first, so stored().get(0) is always
     * the latest. The result goes into a list because the anonymous callback can't assign a local
     * variable.
     */
    public static List<Message> stored() {
        List<List<Message>> page = new ArrayList<>();
        RongIMClient.getInstance().getHistoryMessages(PRIVATE, "10002", -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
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

    RongConversationFragment frag() {
        // The screen's fragment is found by its container id; reloadConversation in a test swaps
        // the model on this same instance.
        return (RongConversationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.conversation_container);
    }

    /** A tap past the screen's double-click guard. */
    void click(int id) {
        // The clock moves forward before every tap, so taps in quick succession each count as a
        // new tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        idle();
    }

    void send(String text) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        click(R.id.btn_send);
    }

    /** The server took n messages, the last of this type; the newest stored is SENT and all are shown. */
    private void sent(int n, String type) {
        // The backend's list of received sends. Each record is a map with at least "type" and
        // "content", and the lambda reads it again on every poll.
        List<Map<String, Object>> took = server.area(ChatArea.class).messages;
        // The rows check is n + 1 because of the partner's moment row; for example, sent(1,
        // "ImgMsg") waits for one ImgMsg record and 2 rows.
        ServerRule.await(() -> took.size() == n && type.equals(took.get(n - 1).get("type"))
                && stored().get(0).getSentStatus() == Message.SentStatus.SENT && rows() == n + 1);
    }

    /** An image picked in the album. */
    private void pick() throws Exception {
        // Writes a real 8×8 PNG, so the later check that the shown image is 8 px wide proves the
        // bitmap was decoded from this file.
        File file = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.ivPic);
        ShadowActivity shadow = shadowOf(activity);
        // Answers the album request the album button started with RESULT_OK and the file's Uri,
        // the way the album would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** The row of the first shown message with this content. */
    private View row(Class<?> content) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A measure and layout to 480×4000 create view holders for the rows; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            // Every adapter item is cast to Message, so any other item kind would throw here.
            if (content.isInstance(((Message) items.get(i)).getContent())) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Null when no shown message has this content; await conditions use that for "not shown
        // yet".
        return null;
    }

    private android.graphics.drawable.Drawable image(Class<?> content) {
        return ((ImageView) row(content).findViewById(R.id.ivImage)).getDrawable();
    }

    /**
     * Returns null before any dialog exists, so await conditions can compare safely until the
     * dialog appears.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    @Test
    public void opensWithTitleHistoryPagesDraftReadAndButtons() {
        open(25, "hi there");
        assertEquals("Leo", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // the last page of 20, and the partner's new moment (server) inserted after it
        assertEquals(21, rows());
        assertEquals("hi there", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
        // The newest stored message is read because opening the conversation marks what it shows
        // as read.
        assertTrue(stored().get(0).getReceivedStatus().isRead());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_call).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_gift).getVisibility());
        // swipe down: the older page
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // 26 = the 21 rows shown before plus the 5 older stored messages the first page left out.
        ServerRule.await(() -> rows() == 26);
    }

    @Test
    public void opensAListRowWhosePartnerInfoHasNotLoadedYet() throws Exception {
        // Intimacy is keyed by the signed-in user 10001 and the partner, and set before the screen
        // first asks for it.
        server.area(ChatArea.class).intimacy.put("10001:10002", 5);
        open(new RongModel(Conversation.obtain(PRIVATE, "10002", "Leo"), null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlIntimacy).getVisibility());
        // The query runs on its own thread because Room refuses main-thread queries by default;
        // get() blocks until it returns.
        IMUserInfo saved = Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance().imUserInfoDao().query("10002")).get();
        assertEquals("Leo", saved.nickname);
    }

    @Test
    public void reloadsTheScreenWithAnotherConversation() {
        open(0, null);
        IMUserInfo ann = new IMUserInfo();
        ann.uid = "10003";
        ann.nickname = "Ann";
        frag().reloadConversation(new RongModel(Conversation.obtain(PRIVATE, "10003", "Ann"), ann));
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // No new activity is started: the same fragment now holds the 10003 conversation.
        assertEquals("10003", frag().getConversationModel().conversation.getTargetId());
    }

    @Test
    public void sendsTextShownSentAndRefusesEmptyText() {
        open(0, null);
        activity.findViewById(R.id.btn_send).performClick();
        // An empty input gives a toast and does nothing else.
        assertEquals(activity.getString(R.string.rong_empty_send_message), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_input)).setText("hello");
        activity.findViewById(R.id.btn_send).performClick();
        ServerRule.await(() -> !stored().isEmpty() && stored().get(0).getSentStatus() == Message.SentStatus.SENT);
        // Two rows: the sent text and the partner's moment row.
        ServerRule.await(() -> rows() == 2);
    }

    /**
     * Collects the RongModelEvents posted on the default EventBus. The class and method are public
     * because EventBus calls subscriber methods from outside the test.
     */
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
        IMServer.getInstance().push(PRIVATE, "10002", "10002", TextMessage.obtain("new"));
        ServerRule.await(() -> rows() == 2);
        // A message for the open conversation is read at once and leaves the unread dot hidden;
        // only a message for another partner shows it.
        assertTrue(stored().get(0).getReceivedStatus().isRead());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_unread_chat).getVisibility());
        IMServer.getInstance().push(PRIVATE, "10003", "10003", TextMessage.obtain("other"));
        ServerRule.await(() -> activity.findViewById(R.id.iv_unread_chat).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backSavesTheDraftAndTellsTheList() {
        open(0, null);
        Events events = new Events();
        // Registered just before going back so the event posted on leaving is captured, and
        // unregistered at once so it can't collect events in later tests.
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        ((EditText) activity.findViewById(R.id.et_input)).setText("later");
        activity.onBackPressed();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        assertTrue(activity.isFinishing());
        assertEquals(1, events.events.size());
        // A one-element array carries the draft out of the anonymous callback.
        String[] draft = {null};
        RongIMClient.getInstance().getTextMessageDraft(PRIVATE, "10002", new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                draft[0] = s;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // The draft is read back asynchronously, so the check polls instead of asserting once.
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
            // The tap repeats on each poll because a tap before the gift list has arrived opens
            // nothing.
            activity.findViewById(R.id.iv_gift).performClick();
            return pager.getChildCount() > 0;
        });
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        grid.measure(0, 0);
        // The grid is laid out by hand so its first child, the first gift, exists and can be
        // tapped before send.
        grid.layout(0, 0, 480, 300);
        grid.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_send).performClick();
        ServerRule.await(() -> ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString().endsWith("90"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlIntimacy).getVisibility());
        assertEquals("10", ((TextView) activity.findViewById(R.id.tvIntimacyValue)).getText().toString());
        ServerRule.await(() -> stored().get(0).getContent() instanceof com.gj.rong.message.CustomerMessage);
        // The newest stored message is the gift as a CustomerMessage, carrying the gift's name in
        // its extra.
        assertEquals("玫瑰", ((com.gj.rong.message.CustomerMessage) stored().get(0).getContent()).getExtra().gift.name);
    }

    @Test
    public void callSheetFromPartnerInfoReachesPrepareCallWithTheCallType() {
        // Both permissions are granted up front, so choosing either call type goes straight to the
        // request and stops at no permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        open(0, null);
        assertEquals(2, callSheet().getChildCount());
        callSheet().getChildAt(1).performClick();
        idle();
        // The call target is read off ChatCallManager's singleton by reflection.
        assertEquals("10002", ReflectionHelpers.getField(
                com.calridex.audiochat.onevone.common.ChatCallManager.getInstance(), "callTargetId"));
        // video after the camera permission, then voice: the request's type 1, then 0
        assertTrue(lastCallRequest().contains("\"type\":1"));
        callSheet().getChildAt(0).performClick();
        idle();
        assertTrue(lastCallRequest().contains("\"type\":0"));
    }

    private ViewGroup callSheet() {
        // Each call goes through click, so every sheet opens on a fresh tap past the guard. The
        // options are the children of the dialog content's first child.
        click(R.id.iv_call);
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Keeps the last CallCommands log line that starts with requestCall, so each check sees only
     * the newest request; null when none was logged.
     */
    private static String lastCallRequest() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CallCommands")) {
            last = item.msg.startsWith("requestCall") ? item.msg : last;
        }
        return last;
    }

    @Test
    public void momentButtonOpensThePostingPage() {
        open(0, null);
        click(R.id.ivMoment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The check reads the application's next started activity, so any other started activity
        // would fail it.
        assertEquals(com.zenlemex.chatapp.activity.ReleaseDynamicActivity.class.getName(), shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interceptorDecidesSendsWithoutTheServer() {
        open(0, null);
        // A one-element array lets the interceptor read the flag's current value as the test flips
        // it.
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
        // The interceptor is set on a process-wide singleton; the finally clears it so later tests
        // send normally.
        try {
            EditText input = activity.findViewById(R.id.et_input);
            input.setText("a");
            activity.findViewById(R.id.btn_send).performClick();
            // intercepted: FAILED, and the prompt inserted as a notice (sends from the button skip the check)
            ServerRule.await(() -> stored().get(0).getContent() instanceof com.gj.rong.message.CustomNotifMessage);
            // Index 1 is the failed text, because the notice is stored after it.
            assertEquals(Message.SentStatus.FAILED, stored().get(1).getSentStatus());
            intercepted[0] = false;
            input.setText("b");
            activity.findViewById(R.id.btn_send).performClick();
            ServerRule.await(() -> stored().get(0).getSentStatus() == Message.SentStatus.SENT);
            // Neither send produced a backend record, though the second one ends SENT.
            assertTrue(server.area(com.zhima.rrzb.server.ChatArea.class).messages.isEmpty());
        } finally {
            com.gj.rong.ChatSessionManager.getInstance().setInterceptor(null);
        }
    }

    @Test
    public void sendsAlbumImageGifEmojiAndQuickReplyEachShownAndSent() throws Exception {
        open(0, null);
        pick();
        sent(1, "ImgMsg");
        // the user's own picture stands on the end side and shows the picked 8 px image, not its path
        assertEquals(View.LAYOUT_DIRECTION_RTL, row(ImageMessage.class).getLayoutDirection());
        assertEquals(View.GONE, row(ImageMessage.class).findViewById(R.id.tvContent).getVisibility());
        // The drawable loads asynchronously; 8 is the width of the bitmap pick wrote.
        ServerRule.await(() -> image(ImageMessage.class).getIntrinsicWidth() == 8);
        click(R.id.ivGif);
        ((EditText) activity.findViewById(R.id.et_input)).setText("hello");
        RecyclerView gifs = activity.findViewById(R.id.gifRecyclerView);
        // The GIF list must be visible with its single result before a row can be tapped.
        ServerRule.await(() -> gifs.getVisibility() == View.VISIBLE && gifs.getAdapter().getItemCount() == 1);
        gifs.measure(0, 0);
        gifs.layout(0, 0, 480, 200);
        gifs.getChildAt(0).performClick();
        sent(2, "EmoMsg");
        click(R.id.tvGifClear);
        click(R.id.ivEmoji);
        // The emoji icon opens panel_root; the first child of the panel's first page is the emoji
        // tapped next.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_root).getVisibility());
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.panel_emoji)).getChildAt(0)).getChildAt(0).performClick();
        click(R.id.btn_send);
        sent(3, "TxtMsg");
        assertEquals("[/u1F600]", server.area(ChatArea.class).messages.get(2).get("content"));
        // the own emoji row reads in its typed order, not in the row's right-to-left direction
        TextView emoji = row(TextMessage.class).findViewById(R.id.tvContent);
        assertEquals(android.text.Layout.DIR_LEFT_TO_RIGHT, emoji.getLayout().getParagraphDirection(0));
        click(R.id.iv_quick);
        // The quick-reply sheet is found by its tag in the fragment's child manager, and its first
        // child is the first reply.
        DialogFragment sheet = (DialogFragment) frag().getChildFragmentManager().findFragmentByTag("xxx");
        TextView reply = (TextView) ((ViewGroup) sheet.getView()).getChildAt(0);
        reply.performClick();
        sent(4, "TxtMsg");
        // The fourth record's content is exactly the tapped reply's text.
        assertEquals(reply.getText().toString(), server.area(ChatArea.class).messages.get(3).get("content"));
        // the partner's GIF on the start side: its image, the loading image while it can't be had
        IMServer.getInstance().push(PRIVATE, "10002", "10002", CustomerMessage.obtainText("https://img.example.invalid/hi.gif", "EmoMsg", null));
        ServerRule.await(() -> row(CustomerMessage.class) != null);
        assertEquals(View.LAYOUT_DIRECTION_LTR, row(CustomerMessage.class).getLayoutDirection());
        assertEquals(48, image(CustomerMessage.class).getIntrinsicWidth());
    }

    @Test
    public void resendsAFailedMessageCopiesAndDeletesIt() {
        open(0, null);
        // The backend fails the next send call with this code and message.
        server.server().failNext(ApiUrls.URL_CHAT_SEND_MESSAGE, 50001, "对方拒收", null);
        send("hello");
        // Three rows: the moment row, the failed text and one more item, with the failed message
        // at stored index 1 behind a newer entry.
        ServerRule.await(() -> rows() == 3 && stored().get(1).getSentStatus() == Message.SentStatus.FAILED);
        // Tapping the status view deletes the failed message and sends its text anew.
        row(TextMessage.class).findViewById(R.id.tvStatus).performClick();
        // deleted and sent anew: the failed row gives way to the sent one
        ServerRule.await(() -> server.area(ChatArea.class).messages.size() == 1 && rows() == 3
                && stored().get(0).getSentStatus() == Message.SentStatus.SENT);
        row(TextMessage.class).performLongClick();
        // morePopup is the fragment's private long-press menu: item 0 copies, item 1 deletes.
        ReflectionHelpers.<ListPopupWindow>getField(frag(), "morePopup").performItemClick(0);
        assertEquals("hello", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.im_copy_success), ShadowToast.getTextOfLatestToast());
        row(TextMessage.class).performLongClick();
        ReflectionHelpers.<ListPopupWindow>getField(frag(), "morePopup").performItemClick(1);
        ServerRule.await(() -> rows() == 2);
        // After the delete, no text message is left in the store.
        for (Message m : stored()) {
            assertFalse(m.getContent() instanceof TextMessage);
        }
    }

    @Test
    public void partnerInfoIsSavedWithItsMomentIntimacyHeaderDialogAndBanner() throws Exception {
        server.area(ChatArea.class).intimacy.put("10001:10002", 5);
        open(0, null);
        IMUserInfo saved = Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance().imUserInfoDao().query("10002")).get();
        // Three fields are joined into one string so a single assertion checks nickname, age and
        // sex.
        assertEquals("Leo 27 1", saved.nickname + " " + saved.age + " " + saved.sex);
        // The newest stored message is the partner's moment, stored as received.
        assertEquals(Message.MessageDirection.RECEIVE, stored().get(0).getMessageDirection());
        assertTrue(stored().get(0).getContent() instanceof CustomDynamicMessage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlIntimacy).getVisibility());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tvIntimacyValue)).getText().toString());
        click(R.id.ivHeart);
        // The dialog behind the heart shows the same value as the header.
        assertEquals("5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvIntimacyValue)).getText().toString());
        // The banner shows once a child is added to activity_layout.
        ServerRule.await(() -> ((ViewGroup) activity.findViewById(R.id.activity_layout)).getChildCount() > 0);
    }

    @Test
    public void serverAnswersOpenTheirDialogs() throws Exception {
        open(0, null);
        // The changes to the signed-in user add up from step to step, and each following send or
        // pick is answered with the dialog under test. The restriction is lifted before the later
        // steps so it doesn't mask them.
        UsersArea.User me = server.area(UsersArea.class).user("10001");
        me.restricted = true;
        send("a");
        ServerRule.await(() -> activity.getString(R.string.audit_avatar_before_operate).equals(dialogMessage()));
        me.restricted = false;
        me.headPic = "";
        pick();
        ServerRule.await(() -> "上传头像后才能发图片".equals(dialogMessage()));
        me.coins = 0;
        send("b");
        ServerRule.await(() -> activity.getString(com.calridex.audiochat.R.string.no_balance_to_recharge_task_tip).equals(dialogMessage()));
        me.recharged = false;
        send("c");
        // The last answer is a dialog fragment, so it is found by tag rather than through
        // dialogMessage.
        ServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag("firstRechargeDialog") != null);
    }
}
