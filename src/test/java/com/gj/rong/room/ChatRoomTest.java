/*
 * Drives the chat-room screens end to end against the HTTP server of ServerRule and the in-process
 * IMServer. A user is signed in before each test. Room messages are pushed through the IM server
 * into room 9001 and read back from RecyclerView rows, which exist only after an explicit measure
 * and layout. The tests cover the room square and its refresh, message rows and sending, the gift
 * panel and combo playback, resending after a failed send, row type selection and notice text.
 * Most checks poll with ServerRule.await because network and IM results arrive asynchronously.
 */
package com.gj.rong.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.R;
import com.gj.rong.fragment.ChatSquareFragment;
import com.gj.rong.gift.RoomGiftBottomSheetFragment;
import com.gj.rong.presenter.ChatSquarePresenter;
import com.gj.rong.room.itembinder.RoomMeMsgBinder;
import com.gj.rong.room.itembinder.RoomNotifyMessageBinder;
import com.gj.rong.room.itembinder.RoomOtherMsgBinder;
import com.gj.rong.room.message.RoomCustomerAtMessage;
import com.gj.rong.room.message.RoomCustomerMessage;
import com.gj.rong.room.message.RoomGiftInfo;
import com.gj.rong.room.message.RoomNotifyExtra;
import com.gj.rong.room.message.RoomNotifyMessage;
import com.gj.rong.room.message.SimpleUserInfo;
import com.zhima.rrzb.server.ChatArea;
import com.zhima.rrzb.server.RoomArea;
import com.zhima.rrzb.server.ServerRule;
import com.zhima.rrzb.server.UsersArea;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        // Clears IM state from earlier tests before signing in.
        IMServer.getInstance().reset();
        server.area(UsersArea.class).signIn();
    }

    private static ChatRoomActivity enter(String roomId) {
        // The room id goes in the extra_room_id extra, the same key that the square puts in its
        // intent.
        Intent intent = new Intent().putExtra("extra_room_id", roomId)
                .setClassName("com.zhima.rrzb", ChatRoomActivity.class.getName());
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ChatRoomActivity room) {
        RecyclerView list = room.findViewById(R.id.recycler_view);
        // A fixed 480 by 4000 layout makes the list bind enough rows, because before layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View row(ChatRoomActivity room, int position) {
        // Lays the list out again on each call, so rows added since the last call exist. A
        // position outside the bound rows gives a NullPointerException.
        return list(room).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * True when any visible combo slot shows the given sender nickname.
     */
    private static boolean playing(ChatRoomActivity room, String sender) {
        for (int id : new int[]{R.id.item_gift_group1, R.id.item_gift_group2, R.id.item_gift_group3}) {
            View slot = room.findViewById(id);
            if (slot != null && slot.getVisibility() == View.VISIBLE && sender.equals(text(slot, R.id.tv_nickname))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns the first RecyclerView under group, or null. On a hit inside
     * a child group, the search runs again on that child to return the result.
     */
    private static RecyclerView findGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup && findGrid((ViewGroup) child) != null) {
                return findGrid((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Builds a notice of the given type with empty content, so its text must come from the extra.
     */
    private static RoomNotifyMessage notice(int type, String uid, String nickname, String content) {
        RoomNotifyMessage notice = new RoomNotifyMessage();
        notice.content = "";
        notice.extra = new RoomNotifyExtra();
        notice.extra.messageType = type;
        notice.extra.uid = uid;
        notice.extra.nickname = nickname;
        notice.extra.content = content;
        return notice;
    }

    private static void push(String senderId, MessageContent content) {
        // Every pushed message goes to chat room 9001, the room the tests enter.
        IMServer.getInstance().push(Conversation.ConversationType.CHATROOM, "9001", senderId, content);
    }

    @Test
    public void squareListsTheRoomsRefreshesAndATapEntersTheRoom() {
        TestChatSquareActivity activity = Robolectric.buildActivity(TestChatSquareActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The server starts with two rooms.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 2);

        // Removing the first server room and refreshing leaves one row, the second room, whose id
        // is 9002.
        server.area(RoomArea.class).rooms.remove(0);
        ChatSquareFragment fragment = (ChatSquareFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.containerSquare);
        new ChatSquarePresenter(fragment).refresh();
        ServerRule.await(() -> list.getAdapter().getItemCount() == 1);

        // measure(0, 0) is an UNSPECIFIED spec, and the layout call that follows creates the row
        // views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Book Club", text(row, R.id.tvName));
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9002", next.getStringExtra("extra_room_id"));
    }

    @Test
    public void roomShowsItsMessagesSendsAndPlaysGifts() {
        ChatRoomActivity room = enter("9001");
        // A type 1 notice about a new member plus one chat message give two rows.
        push("10002", notice(1, "10003", "Ann", null));
        push("10002", RoomCustomerAtMessage.obtain("hello", false, "9001"));
        ServerRule.await(() -> list(room).getAdapter().getItemCount() == 2);
        assertEquals("欢迎家族新成员Ann的加入！点击欢迎", text(row(room, 0), R.id.tvContent));

        ((EditText) room.findViewById(R.id.et_input)).setText("hi all");
        // The sent message becomes the third row, at position 2.
        room.findViewById(R.id.btn_send).performClick();
        ServerRule.await(() -> server.area(ChatArea.class).messages.size() == 1);
        // The progress bar hiding marks the end of the send.
        ServerRule.await(() -> row(room, 2).findViewById(R.id.progressbar).getVisibility() == View.GONE);
        View mine = row(room, 2);
        assertEquals("hi all", text(mine, R.id.tvContent));
        // The own row shows the signed-in user's nickname and tvOwner, and hides the error icon.
        assertEquals("Mia", text(mine, R.id.tvNickname));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvOwner).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ivError).getVisibility());

        RoomGiftInfo gift = new RoomGiftInfo();
        gift.giftId = 110;
        gift.giftName = "Rose";
        gift.giftNum = 1;
        gift.comboNum = 1;
        // A gift from another member to the signed-in user adds row 3 and plays in a combo slot
        // under the sender's name.
        push("10002", RoomCustomerMessage.obtainGiftMsg("9001", gift,
                new SimpleUserInfo("10002", "Leo", null), new SimpleUserInfo("10001", "Mia", null)));
        ServerRule.await(() -> list(room).getAdapter().getItemCount() == 4);
        assertEquals("送出[Rose]", text(row(room, 3), R.id.tvContent));
        ServerRule.await(() -> playing(room, "Leo"));

        Spanned welcome = (Spanned) ((TextView) row(room, 0).findViewById(R.id.tvContent)).getText();
        // Takes the clickable span at the last character of the welcome text.
        ClickableSpan[] spans = welcome.getSpans(welcome.length() - 1, welcome.length(), ClickableSpan.class);
        // Clicking the span sends a welcome message for the new member, which appears as row 4.
        spans[0].onClick(row(room, 0));
        ServerRule.await(() -> list(room).getAdapter().getItemCount() == 5);
        assertEquals("欢迎Ann加入家族！", text(row(room, 4), R.id.tvContent));
    }

    @Test
    public void giftPanelSendsTheGiftToTheMemberPicked() {
        ChatRoomActivity room = enter("9001");
        // taps closer than 250 ms to the last one are dropped as double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening the gift panel loads the balance, 500.
        room.findViewById(R.id.iv_gift).performClick();
        ServerRule.await(() -> "余额: 500".equals(text(room.findViewById(R.id.rootGift), R.id.tv_balance)));

        // The receiver picker is a popup whose content view is the member list of three.
        room.findViewById(R.id.tvReceiver).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView members = (RecyclerView) popup.getContentView();
        ServerRule.await(() -> members.getAdapter().getItemCount() == 3);
        members.measure(0, 0);
        members.layout(0, 0, 480, 800);
        // Position 1 is the second member, who has no patriarch icon.
        View leo = members.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Leo", text(leo, R.id.tvNickname));
        assertEquals(View.GONE, leo.findViewById(R.id.ivIsPatriarch).getVisibility());
        leo.performClick();
        assertEquals("送给：Leo", text(room.findViewById(R.id.rootGift), R.id.tvReceiver));
        RoomGiftBottomSheetFragment panel = (RoomGiftBottomSheetFragment) room.getSupportFragmentManager()
                .findFragmentById(R.id.containerGiftPanel);
        // A null receiver leaves the picked member in place, both on screen and in
        // selectedReceiver().
        panel.updateReceiver(null);
        assertEquals("送给：Leo", text(room.findViewById(R.id.rootGift), R.id.tvReceiver));
        assertEquals("10002", panel.selectedReceiver().getUid());

        View screen = room.getWindow().getDecorView();
        // The whole window needs a layout before the view pager creates the page that holds the
        // gift grid.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        ServerRule.await(() -> findGrid(room.findViewById(R.id.view_pager)) != null);
        RecyclerView gifts = findGrid(room.findViewById(R.id.view_pager));
        gifts.measure(0, 0);
        gifts.layout(0, 0, 480, 400);
        // Sending the first gift takes the balance from 500 to 490, and the server records 10002
        // as the receiver.
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        room.findViewById(R.id.tv_send).performClick();
        ServerRule.await(() -> "余额: 490".equals(text(room.findViewById(R.id.rootGift), R.id.tv_balance)));
        assertEquals("10002", server.area(RoomArea.class).sentGifts.get(0).get("to"));
        // The own gift plays under the signed-in user's name and adds one row to the room list.
        ServerRule.await(() -> playing(room, "Mia") && list(room).getAdapter().getItemCount() == 1);
        assertEquals("送出[Rose]", text(row(room, 0), R.id.tvContent));
    }

    @Test
    public void aFailedSendShowsTheErrorIconAndItsTapResends() {
        ChatRoomActivity room = enter("9001");
        // The next send-message request fails with code 10013, so the message stays only on
        // screen, with the error icon.
        server.server().failNext(ApiUrls.URL_ROOM_SEND_MESSAGE, 10013, "你已被限制发言", null);
        ((EditText) room.findViewById(R.id.et_input)).setText("hi");
        room.findViewById(R.id.btn_send).performClick();
        ServerRule.await(() -> list(room).getAdapter().getItemCount() == 1
                && row(room, 0).findViewById(R.id.ivError).getVisibility() == View.VISIBLE);
        assertEquals(0, server.area(ChatArea.class).messages.size());

        row(room, 0).findViewById(R.id.ivError).performClick();
        // Tapping the icon shows the progress bar at once, before the retry completes.
        assertEquals(View.VISIBLE, row(room, 0).findViewById(R.id.progressbar).getVisibility());
        // The retry reaches the server and clears both the progress bar and the error icon.
        ServerRule.await(() -> server.area(ChatArea.class).messages.size() == 1
                && row(room, 0).findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(room, 0).findViewById(R.id.ivError).getVisibility());
    }

    @Test
    public void eachMessageGetsTheRowOfItsKindAndDirection() {
        Message notice = Message.obtain("9001", Conversation.ConversationType.CHATROOM, notice(2, null, null, "x"));
        Message text = Message.obtain("9001", Conversation.ConversationType.CHATROOM,
                RoomCustomerAtMessage.obtain("hi", false, "9001"));
        // Row kind follows content and direction: sent text uses the own-message binder and
        // received text the other-message binder, while a notice uses the notice binder even when
        // marked as sent.
        text.setMessageDirection(Message.MessageDirection.SEND);
        assertEquals(RoomMeMsgBinder.class, ChatRoomActivity.rowOf(text));
        notice.setMessageDirection(Message.MessageDirection.SEND);
        assertEquals(RoomNotifyMessageBinder.class, ChatRoomActivity.rowOf(notice));
        text.setMessageDirection(Message.MessageDirection.RECEIVE);
        assertEquals(RoomOtherMsgBinder.class, ChatRoomActivity.rowOf(text));
    }

    @Test
    public void noticeTextFollowsItsTypeAndAnEmptyNoticeTakesNoSpace() {
        ChatRoomActivity room = enter("9001");
        // Type 1 renders the welcome template with the nickname and type 2 shows the extra
        // content. A notice without an extra shows its own content, and an empty one still gets a
        // row.
        push("10002", notice(1, "10001", "Mia", null));
        push("10002", notice(2, "10002", "Leo", "Leo is the new patriarch"));
        RoomNotifyMessage plain = new RoomNotifyMessage();
        plain.content = "Room opens at nine";
        push("10002", plain);
        RoomNotifyMessage empty = new RoomNotifyMessage();
        empty.content = "";
        push("10002", empty);
        ServerRule.await(() -> list(room).getAdapter().getItemCount() == 4);

        assertEquals("欢迎家族新成员Mia的加入！", text(row(room, 0), R.id.tvContent));
        assertEquals("Leo is the new patriarch", text(row(room, 1), R.id.tvContent));
        assertEquals("Room opens at nine", text(row(room, 2), R.id.tvContent));
        // The empty notice's row is hidden and collapsed to zero height.
        ViewGroup.LayoutParams collapsed = row(room, 3).getLayoutParams();
        assertEquals(View.GONE, row(room, 3).getVisibility());
        assertEquals(0, collapsed.height);
    }
}
