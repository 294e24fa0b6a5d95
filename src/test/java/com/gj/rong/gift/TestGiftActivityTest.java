/*
 * Exercises the gift combo slots shown by TestGiftActivity and its ChatGiftPlayFragment. One test
 * taps the send button and checks that a single slot shows a sender, receiver and count from the
 * fixed choices the activity uses. The other feeds gifts straight to showGift and checks that a
 * repeated sender and gift reuse their slot and update its count.
 */
package com.gj.rong.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gj.rong.R;
import com.gj.rong.room.message.RoomCustomExtra;
import com.gj.rong.room.message.RoomGiftInfo;
import com.gj.rong.room.message.SimpleUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestGiftActivityTest {

    /**
     * Collects the slot views that are on screen, in slot order, leaving out slots that are hidden
     * or missing from the layout.
     */
    private static List<View> visibleSlots(View root) {
        List<View> slots = new ArrayList<>();
        for (int id : new int[]{R.id.item_gift_group1, R.id.item_gift_group2, R.id.item_gift_group3}) {
            View slot = root.findViewById(id);
            if (slot != null && slot.getVisibility() == View.VISIBLE) {
                slots.add(slot);
            }
        }
        return slots;
    }

    private static String text(View slot, int id) {
        return ((TextView) slot.findViewById(id)).getText().toString();
    }

    /**
     * Builds a gift from the sender uid to a fixed receiver. The sender nickname is nick plus the
     * uid, which the second test uses to find the slot.
     */
    private static RoomCustomExtra gift(String uid, int giftId, int combo) {
        RoomCustomExtra extra = new RoomCustomExtra();
        extra.user = new SimpleUserInfo(uid, "nick" + uid, null);
        extra.toUser = new SimpleUserInfo("to", "Bob", null);
        extra.gift = new RoomGiftInfo();
        extra.gift.giftId = giftId;
        extra.gift.comboNum = combo;
        extra.gift.giftNum = 1;
        return extra;
    }

    @Test
    public void tapShowsTheGiftInAComboSlot() {
        TestGiftActivity activity = Robolectric.buildActivity(TestGiftActivity.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<View> slots = visibleSlots(activity.getWindow().getDecorView());
        assertEquals(1, slots.size());
        View slot = slots.get(0);
        // The sender, receiver and count vary, so each is matched against its allowed forms rather
        // than an exact value.
        assertTrue(text(slot, R.id.tv_nickname).matches("10000001哈|10000002一|1000003走"));
        assertTrue(text(slot, R.id.tv_gift_name).matches("送给(TestUserA|TestUserB|所有人)"));
        assertTrue(text(slot, R.id.tv_gift_group_count).matches("x\\d+"));
    }

    @Test
    public void sameSenderAndGiftRefreshesItsSlot() {
        TestGiftActivity activity = Robolectric.buildActivity(TestGiftActivity.class).setup().get();
        ChatGiftPlayFragment fragment = (ChatGiftPlayFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.containerGift);
        View root = activity.getWindow().getDecorView();

        fragment.showGift(gift("1", 7, 1));
        fragment.showGift(gift("2", 7, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Different senders with the same gift take separate slots.
        assertEquals(2, visibleSlots(root).size());

        // The same sender and gift again, now with combo 5: the slot count stays at 2, and that
        // slot shows x5.
        fragment.showGift(gift("1", 7, 5));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> slots = visibleSlots(root);
        assertEquals(2, slots.size());
        // Stays null if no visible slot shows the first sender, and text() then throws.
        View first = null;
        for (View slot : slots) {
            if (text(slot, R.id.tv_nickname).equals("nick1")) {
                first = slot;
            }
        }
        assertEquals("x5", text(first, R.id.tv_gift_group_count));
        assertEquals("送给Bob", text(first, R.id.tv_gift_name));
    }
}
