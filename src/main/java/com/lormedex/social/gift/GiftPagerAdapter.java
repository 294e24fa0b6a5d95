/*
 * Holds the gift panel's pages for a ViewPager in one list. setFragments swaps the whole list and
 * redraws the pager, and getItem and getCount read straight from that list. GiftPickController
 * walks the same list through getFragments, so it must bind after setFragments.
 */
package com.lormedex.social.gift;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages of the gift panel. */
public class GiftPagerAdapter extends FragmentPagerAdapter {
    private final List<LiveGiftInternalFragment> fragments = new ArrayList<>();

    public GiftPagerAdapter(FragmentManager manager) {
        // Only the page on screen reaches RESUMED; the other pages stop at STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setFragments(List<LiveGiftInternalFragment> pages) {
        fragments.clear();
        fragments.addAll(pages);
        notifyDataSetChanged();
    }

    List<LiveGiftInternalFragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
