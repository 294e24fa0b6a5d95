/*
 * Tracks which gift is picked across all pages. bindAdapter points every page's tap listener at
 * onGiftClick, which compares the tapped gift with the remembered one and tells the panel through
 * OnGiftPickListener. Pages added to the adapter after bindAdapter is called are not heard.
 */
package com.lormedex.social.gift;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lormedex.calridex.live.model.LiveGift;

/** Keeps the gift picked on the panel's pages and tells the panel of each pick. */
public class GiftPickController {
    private OnGiftPickListener listener;
    @Nullable
    private LiveGift selectedGift;

    public void setListener(OnGiftPickListener listener) {
        this.listener = listener;
    }

    @Nullable
    public LiveGift getSelectedGift() {
        return selectedGift;
    }

    /** Hears the taps of every page of the adapter. */
    public void bindAdapter(GiftPagerAdapter adapter) {
        for (LiveGiftInternalFragment page : adapter.getFragments()) {
            page.setOnGiftClickListener(this::onGiftClick);
        }
    }

    private void onGiftClick(LiveGift gift, TextView multiplier) {
        // Compared by reference: tapping the same LiveGift object again reports an update rather
        // than a new pick.
        if (gift == selectedGift) {
            listener.onGiftUpdated(gift);
        } else {
            selectedGift = gift;
            listener.onGiftSelected(gift, multiplier);
        }
    }

    public interface OnGiftPickListener {
        void onGiftSelected(@Nullable LiveGift gift, TextView multiplier);

        void onGiftUpdated(LiveGift gift);
    }
}
