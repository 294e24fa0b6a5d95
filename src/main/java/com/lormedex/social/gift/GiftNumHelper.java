/*
 * Keeps the offered counts from setGiftNums and the selected count, which starts at 1.
 * showNumPicker lists each count with its label in a ListPopupWindow. A pick stores the count
 * through setSelectedNum and passes it, as text, to the listener. adjustNum maps any count to one
 * the list offers.
 */
package com.lormedex.social.gift;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LiveGiftNum;

import java.util.ArrayList;
import java.util.List;

/** The counts a gift can be sent in, and the count picked (the one sent). */
public class GiftNumHelper {
    public interface OnNumPickListener {
        void onNumPicked(String num);
    }

    private final Context context;
    private List<LiveGiftNum> giftNums = new ArrayList<>();
    private int selectedNum = 1;

    public GiftNumHelper(Context context) {
        this.context = context;
    }

    public void setGiftNums(List<LiveGiftNum> nums) {
        // null becomes an empty list, so the loops below never meet null; a non-null list is kept
        // as given, not copied.
        giftNums = nums == null ? new ArrayList<>() : nums;
    }

    public int getSelectedNum() {
        return selectedNum;
    }

    public void setSelectedNum(String num) {
        // Text that is not a whole number makes Integer.parseInt throw NumberFormatException.
        selectedNum = Integer.parseInt(num);
    }

    /** The count kept when it is one of the offered counts, else 1. */
    public int adjustNum(int num) {
        // For example, with 1, 10 and 66 offered, adjustNum(10) is 10 and adjustNum(5) is 1; an
        // empty list always gives 1.
        for (LiveGiftNum giftNum : giftNums) {
            if (giftNum.num == num) {
                return num;
            }
        }
        return 1;
    }

    /** Offers the counts under the anchor; the picked one becomes the selected count. */
    public void showNumPicker(View anchor, LiveGift gift, OnNumPickListener listener) {
        // A pick's position indexes giftNums, which matches these items as long as setGiftNums is
        // not called while the popup shows.
        List<String> items = new ArrayList<>();
        for (LiveGiftNum giftNum : giftNums) {
            items.add(giftNum.num + " " + giftNum.desc);
        }
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        popup.setAnchorView(anchor);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes before the count is stored and the listener runs.
            popup.dismiss();
            String num = String.valueOf(giftNums.get(position).num);
            setSelectedNum(num);
            listener.onNumPicked(num);
        });
        popup.show();
    }
}
