/*
 * A bottom-sheet gift panel in which the user picks a gift from a paged grid, picks a count and
 * sends it, with every outward action reported through GiftActionListener. initWidgets builds the
 * GiftNumHelper, the GiftPickController and the pager adapter. It also creates a PublishSubject
 * that carries every count change to the main thread, where one method rewrites both count labels.
 * The caller must call setRoomGifts before showGifts, which fills a single page and the count
 * options. Gift selection callbacks reset the count to 1 and may show a bonus toast for five
 * seconds, while show and hide slide the panel with one ObjectAnimator that hide plays in reverse.
 */
package com.gj.rong.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LiveGiftNum;
import com.lormedex.calridex.live.model.LiveRoomGifts;
import com.lormedex.social.gift.GiftNumHelper;
import com.lormedex.social.gift.GiftPagerAdapter;
import com.lormedex.social.gift.GiftPickController;
import com.lormedex.social.gift.LiveGiftInternalFragment;
import com.gj.basemodule.base.BaseMvpFragment;
import com.gj.rong.R;
import com.gj.rong.utils.RichTextUtils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.zenlemex.core.util.CommonUtils;

/**
 * Registers itself as the GiftPickController listener, so selecting or refreshing a gift lands in
 * onGiftSelected and onGiftUpdated below.
 */
public class GiftBottomSheetFragment extends BaseMvpFragment implements GiftPickController.OnGiftPickListener {
    /**
     * Subscription to numberSubject; it is disposed in onDestroyView.
     */
    public Disposable numberDisposable;
    @Nullable
    private GiftActionListener listener;
    protected TextView receiverView;
    /**
     * Set only by show and hide after their double-click guard passes, so it reflects the last
     * accepted request, not whether the slide animation has finished.
     */
    private boolean panelVisible;
    private TextView balanceView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView giftCountView;
    private TextView sendView;
    private RelativeLayout rootLayout;

    private GiftNumHelper giftPanelHelper;
    private GiftPickController giftController;

    private GiftPagerAdapter pagerAdapter;
    /**
     * The default count, picker input, selection resets and adjusted counts all pass through this
     * subject, so updateGiftCount is the single place where the labels change.
     */
    private PublishSubject<Integer> numberSubject;

    // animation
    private boolean hidePending;
    /**
     * Created on the first show and reused afterwards; hide reverses this same animator, and
     * hidePending tells its end and cancel callbacks whether to set the panel GONE.
     */
    private ObjectAnimator slideAnimator;

    // live room gifts
    private LiveRoomGifts roomGifts;

    // count label of the selected gift
    private TextView multiplierView;

    //bonus toast
    private TextView bonusToastView;

    /**
     * Five-second timer for the current bonus toast, replaced on each new toast and disposed by
     * clearBonusToast.
     */
    private Disposable toastTimer;

    /**
     * Last count passed through numberSubject. It starts at 1 to match the default pushed in
     * initWidgets.
     */
    private int selectedCount = 1;

    /**
     * Before initWidgets runs, balanceView is null and the balance is dropped, not kept for later.
     */
    public void setBalance(String balance) {
        if (balanceView != null) {
            balanceView.setText(CommonUtils.getString(R.string.mf_balance, balance));
        }
    }

    /**
     * 设置交互监听器
     */
    public void setListener(GiftActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_gift_panel;
    }

    @SuppressLint("AutoDispose")
    @Override
    protected void initWidgets() {
        // setEventsListeners dereferences giftCountView and rootLayout, so it depends on these
        // lookups having run first.
        receiverView = mRootView.findViewById(R.id.tvReceiver);
        balanceView = mRootView.findViewById(R.id.tv_balance);
        tabLayout = mRootView.findViewById(R.id.tab_layout);
        viewPager = mRootView.findViewById(R.id.view_pager);
        giftCountView = mRootView.findViewById(R.id.tv_gift_count);
        sendView = mRootView.findViewById(R.id.tv_send);
        rootLayout = mRootView.findViewById(R.id.rootGift);
        bonusToastView = mRootView.findViewById(R.id.bonus_toast_content);
        // gift panel helper
        giftPanelHelper = new GiftNumHelper(getContext());

        // gift pick controller
        giftController = new GiftPickController();
        giftController.setListener(this);

        // The TabLayout is linked before the adapter is set, and it rebuilds its tabs from the
        // adapter when the adapter or its pages change; setupPages relies on this.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new GiftPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //setup disposables
        numberSubject = PublishSubject.create();
        // Subscribing before the onNext(1) below matters because a PublishSubject does not replay,
        // so a value pushed before the subscription would be lost.
        numberDisposable = numberSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(num -> updateGiftCount(num));

        // default to 1
        numberSubject.onNext(1);

        // select gift send click
        sendView.setOnClickListener(v -> onSendClick(v));

        // recharge click
        balanceView.setOnClickListener(balance -> onRechargeClick(balance));
    }

    /**
     * multiplierView stays null until the first gift is selected. For example, a count of 5
     * becomes "x5" on the gift's label and "5" on the count view.
     */
    private void updateGiftCount(Integer count) throws Exception {
        selectedCount = count;
        if (multiplierView != null) {
            multiplierView.setText("x".concat(String.valueOf(count)));
        }

        // refresh gift count
        if (giftCountView != null) {
            giftCountView.setText(String.valueOf(count));
        }
    }

    /**
     * on send click
     */
    private void onSendClick(View view) {
        // The count sent comes from giftPanelHelper, not from selectedCount; notifySend drops the
        // request when no gift is selected or no listener is set.
        notifySend(giftController.getSelectedGift(), giftPanelHelper.getSelectedNum());
    }

    /**
     * on recharge click
     */
    private void onRechargeClick(View view) {
        if (listener != null) {
            listener.onBalanceClick();
        }
    }

    private void notifySend(@Nullable LiveGift gift, int count) {
        if (gift != null && listener != null) {
            listener.onSendGift(gift, String.valueOf(count));
        }
    }

    /**
     * Called before each new toast, so disposing the old timer keeps it from hiding the newer
     * toast early.
     */
    private void clearBonusToast() {
        bonusToastView.setVisibility(View.INVISIBLE);
        if (toastTimer != null && !toastTimer.isDisposed()) {
            toastTimer.dispose();
        }
    }

    @SuppressLint("AutoDispose")
    private void showBonusToast(LiveGift gift) {
        // No gift, or a gift with an empty description, shows no toast and starts no timer.
        if (gift != null && !TextUtils.isEmpty(gift.description)) {
            bonusToastView.setText(RichTextUtils.parse(getContext(), gift.description, null, null));
            bonusToastView.setVisibility(View.VISIBLE);

            // After 5000 ms the timer hides the toast on the main thread; the Disposable is kept
            // so that hide, a new selection or onDestroyView can cancel it.
            toastTimer = Observable
                    .timer(5000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(timeout -> onToastTimeout(timeout));
        }
    }

    private void onToastTimeout(Long l) throws Exception {
        bonusToastView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示gift信息面板
     */
    public void show() {
        // When CommonUtils.isFastDoubleClick(250L) reports true, the call returns without
        // animating or changing panelVisible.
        if (CommonUtils.isFastDoubleClick(250L)) {
            return;
        }

        showAnimated();
        panelVisible = true;
    }

    /**
     * 隐藏gift信息面板
     */
    public void hide() {
        if (CommonUtils.isFastDoubleClick(250L)) {
            return;
        }

        hideAnimated();
        clearBonusToast();
        panelVisible = false;
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    private void showAnimated() {
        hidePending = false;
        // hidePending is cleared first, so the end or cancel callback of this run leaves the panel
        // visible.
        if (rootLayout == null) {return;}
        rootLayout.setVisibility(View.VISIBLE);
        if (slideAnimator == null) {
            // Slides the panel from 300dp below its place up to 0; reverse() later plays the same
            // range back down.
            slideAnimator = ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y, CommonUtils.dp2px(300), 0);
            slideAnimator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Both cancel and end set the panel GONE only when the run was a hide.
                            if (hidePending) {
                                rootLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (hidePending) {
                                rootLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
        slideAnimator.start();
    }

    private void hideAnimated() {
        hidePending = true;
        if (slideAnimator != null) {
            // If the panel was never shown, the animator is null and nothing moves, but
            // hidePending stays true.
            slideAnimator.reverse();
        }
    }

    @Override
    protected void setEventsListeners() {

        // A click on giftCountView opens the count picker; a click on rootLayout itself hides the
        // panel.
        giftCountView.setOnClickListener(v -> onCountClick(v));
        rootLayout.setOnClickListener(v -> onPanelCloseClick(v));
    }

    private void onCountClick(View v) {
        LiveGift gift = giftController.getSelectedGift();
        // The picker is anchored at giftCountView, and the gift may be null when nothing is
        // selected.
        giftPanelHelper.showNumPicker(giftCountView, gift, count -> onNumberInput(count));
    }

    private void onNumberInput(String count) {
        // The picker's string must be a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException.
        numberSubject.onNext(Integer.valueOf(count));
    }

    private void onPanelCloseClick(View v) {
        hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The count subscription and the bonus toast's timer are disposed here.
        if (numberDisposable != null && !numberDisposable.isDisposed()) {
            numberDisposable.dispose();
        }
        clearBonusToast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean hasNoGifts() {
        // Stays true until setRoomGifts is given a non-null value.
        return roomGifts == null;
    }

    public void setRoomGifts(LiveRoomGifts roomGifts) {
        this.roomGifts = roomGifts;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is told on every resume, not only the first.
        if (listener != null) {listener.onPanelResume();}
    }

    public void showGifts() {
        // Requires a non-null roomGifts and a finished initWidgets, because it uses pagerAdapter,
        // tabLayout and giftPanelHelper.
        setupPages();
        showGiftNums(roomGifts.giftSendItem);
    }

    private void setupPages() {
        // The raw cast needs roomGifts.gifts to be an ArrayList at runtime, since
        // putParcelableArrayList accepts only that type.
        ArrayList<LiveGift> gifts = (ArrayList) roomGifts.gifts;
        LiveGiftInternalFragment fragment = new LiveGiftInternalFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_gift_list", gifts);
        fragment.setArguments(args);

        List<LiveGiftInternalFragment> pages = new ArrayList<>();
        pages.add(fragment);
        // The adapter always receives exactly one page holding the whole gift list.
        pagerAdapter.setFragments(pages);

        // The controller is bound only after the adapter has its page.
        giftController.bindAdapter(pagerAdapter);

        // The tabs exist for each page because tabLayout was linked to viewPager in initWidgets.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // Each tab created for the adapter gets the gift_tab layout as its custom view.
            tabAt.setCustomView(R.layout.gift_tab);
        }
    }

    private void showGiftNums(List<LiveGiftNum> list) {
        giftPanelHelper.setGiftNums(list);
    }

    public interface GiftActionListener {
        void onBalanceClick();

        void onSendGift(LiveGift gift, String count);

        void onPanelResume();
    }

    @Override
    public void onGiftSelected(@Nullable LiveGift gift, TextView multiplier) {
        // Sets the previous gift's label back to "x1" before multiplierView moves to the new
        // gift's label. onNext(1) then shows "x1" and "1", and the helper's selected number is
        // synced to match.
        if (multiplierView != null) {multiplierView.setText("x1");}
        multiplierView = multiplier;
        numberSubject.onNext(1);
        giftPanelHelper.setSelectedNum("1");
        clearBonusToast();
        showBonusToast(gift);
    }

    @Override
    public void onGiftUpdated(LiveGift gift) {
        // Reads the count shown in giftCountView, so a label of "10" passes 10 to adjustNum, and
        // the result is pushed to both the labels and the helper.
        int num = Integer.valueOf(giftCountView.getText().toString()).intValue();
        int newNum = giftPanelHelper.adjustNum(num);
        // reset select to new num
        numberSubject.onNext(newNum);
        giftPanelHelper.setSelectedNum(String.valueOf(newNum));
        // Unlike onGiftSelected, this clears any toast without showing a new one.
        clearBonusToast();
    }
}
