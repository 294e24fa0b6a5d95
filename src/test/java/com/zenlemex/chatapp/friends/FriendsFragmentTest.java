/*
 * Exercises the friends screen hosted in TestFriendsActivity against the test server's
 * FriendsArea, whose user, banner, gift and greeting data the tests read and change. setUp signs
 * in, fixes the user's sex, turns the filter off, sets two business tabs with ids 1 and 3, and
 * registers this object on EventBus to count dialog-chain steps. start() launches the activity and
 * waits until the first tab's list shows three users. The page, list, refresh and row helpers find
 * views inside the ViewPager's child pages. tearDown unregisters, destroys the activity and resets
 * the RxJava scheduler hooks that the gift ticker test installs.
 */
package com.zenlemex.chatapp.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.model.UserInfoConfig;
import com.lormedex.calridex.ui.widget.banner.BannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenlemex.chatapp.activity.ChatWelcomeActivity;
import com.zenlemex.chatapp.activity.FriendFilterActivity;
import com.zenlemex.chatapp.activity.UrlActivity;
import com.zenlemex.chatapp.events.FriendsRecommendEvent;
import com.zenlemex.chatapp.events.FriendsRefreshEvent;
import com.zenlemex.chatapp.filter.FilterSettings;
import com.zenlemex.chatapp.friends.otheruser.activity.OtherInfoActivity;
import com.zenlemex.chatapp.mine.edituser.ui.EditUserInfoActivity;
import com.zenlemex.chatapp.model.OnSerialDialogDismissEvent;
import com.zenlemex.login.model.MFConfig;
import com.zhima.rrzb.R;
import com.zhima.rrzb.server.FriendsArea;
import com.zhima.rrzb.server.ServerRule;
import com.zhima.rrzb.server.UsersArea;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import tv.zenlemex.core.message.MessageBus;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private FriendsArea area;
    private ActivityController<TestFriendsActivity> controller;
    private TestFriendsActivity activity;
    /**
     * Counts OnSerialDialogDismissEvent posts received through onChainStep.
     */
    private int chainSteps;

    @Before
    public void setUp() {
        area = server.area(FriendsArea.class);
        server.area(UsersArea.class).signIn();
        UserInfoConfig.getInstance().sex = 2;
        // The filter is off with a 0 to 0 range, so the first load is unfiltered. The filter test
        // switches it on later through the filter screen.
        FilterSettings.getInstance().filterEnabled = false;
        FilterSettings.getInstance().filterMin = 0;
        FilterSettings.getInstance().filterMax = 0;
        // MFConfig is reached through getInstance and keeps its tabs between tests, so the list is
        // cleared before the two tabs are added.
        MFConfig.getInstance().businessTabs.clear();
        MFConfig.getInstance().businessTabs.add(tab(1, "推荐"));
        MFConfig.getInstance().businessTabs.add(tab(3, "暂无新人"));
        // Without this registration onChainStep would never be called and chainSteps would stay 0.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // controller is set only by start(), so it is null in any test that does not launch the
        // activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Removes the computation and io scheduler handlers set in the gift ticker test, so later
        // tests run on the normal schedulers.
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onChainStep(OnSerialDialogDismissEvent event) {
        chainSteps++;
    }

    private static MFConfig.BusinessTab tab(int id, String desc) {
        MFConfig.BusinessTab tab = new MFConfig.BusinessTab();
        tab.id = id;
        tab.name = "tab" + id;
        tab.desc = desc;
        return tab;
    }

    private void start() {
        controller = Robolectric.buildActivity(TestFriendsActivity.class).setup();
        activity = controller.get();
        // The first tab's initial page holds three users. Waiting for them means every test starts
        // with the list loaded.
        ServerRule.await(() -> list(0).getAdapter().getItemCount() == 3);
    }

    /**
     * Pages are found by child index. The tests treat index 0 as the tab with id 1 and index 1 as
     * the tab with id 3.
     */
    private View page(int index) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(index);
    }

    private RecyclerView list(int index) {
        return page(index).findViewById(R.id.recyclerViewUser);
    }

    private SmartRefreshLayout refresh(int index) {
        return page(index).findViewById(R.id.refreshLayout);
    }

    /** The row's view, laid out anew so that it shows the adapter's latest state. */
    private View row(int position) {
        // Measuring at an exact 480 by 800 and laying out makes RecyclerView bind holders for the
        // current data. A position that does not fit returns a null holder, and reading itemView
        // from it throws.
        RecyclerView list = list(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins every row's nickname with single spaces and trims the end, e.g. "Lily Mia Zoe Ava".
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(0).getAdapter().getItemCount(); i++) {
            names.append(((TextView) row(i).findViewById(R.id.tvNickName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Reads from the application's shadow so starts from any context are seen. Each call takes the
     * intent off the queue, so it is read only once.
     */
    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits for a showing dialog that is not old. Passing the previous dialog makes sure a new one
     * has appeared; with null, any showing dialog is accepted.
     */
    private static Dialog awaitDialog(Dialog old) {
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listLoadsPagesDropsRepeatsShowsTheTabDescWhenEmptyAndItsRefreshReachesTheHost() {
        start();
        FriendsArea.User newcomer = new FriendsArea.User();
        newcomer.uid = "4006";
        newcomer.tabId = 1;
        // The newcomer is inserted at the front while holding the server object's monitor, which
        // shifts every later page by one user.
        synchronized (server.server()) {
            area.users.add(0, newcomer);
        }
        // page 1 is now [Zoe, Ava]: Zoe, already shown, is dropped
        assertTrue(refresh(0).autoLoadmore());
        // Three rows plus Ava makes four; the repeated Zoe adds no row.
        ServerRule.await(() -> list(0).getAdapter().getItemCount() == 4);
        assertEquals("Lily Mia Zoe Ava", names());
        // The next page is empty, so once loading ends autoLoadmore reports false and no further
        // pages are fetched.
        assertTrue(refresh(0).autoLoadmore());
        ServerRule.await(() -> !refresh(0).isLoading());
        assertFalse("an empty page ends loading more", refresh(0).autoLoadmore());

        // The tab with id 3 has no users, so its empty view shows the desc set for it in setUp.
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.rlEmptyContainer).getVisibility());
        assertEquals("暂无新人", ((TextView) page(1).findViewById(R.id.tvEmptyContent)).getText().toString());

        // The header load count is saved so the check below can show the refresh also reached the
        // host. The refreshed first page replaces the four rows with three.
        int headerLoads = area.headerLoads.get();
        refresh(0).autoRefresh();
        ServerRule.await(() -> list(0).getAdapter().getItemCount() == 3 && area.headerLoads.get() > headerLoads);
        assertEquals("Eve Lily Mia", names());
    }

    @Test
    public void rowOpensTheUserSaysHelloOnceAndPlaysTheVoiceIntro() {
        start();
        // Tapping a row opens OtherInfoActivity for that row's uid, 4001 for the first user.
        row(0).performClick();
        Intent opened = nextStarted();
        assertEquals(OtherInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4001", opened.getStringExtra(OtherInfoActivity.USER_ID));

        // Greeting disables the tapped button and sets its text to the greeted string. The server
        // records 4001 under the signed-in id 10001, and row 1 stays enabled, so only the tapped
        // row changes.
        row(0).findViewById(R.id.btnSayHello).performClick();
        ServerRule.await(() -> !row(0).findViewById(R.id.btnSayHello).isEnabled());
        assertEquals(activity.getString(R.string.greeted),
                ((TextView) row(0).findViewById(R.id.btnSayHello)).getText().toString());
        assertTrue(area.greeted.get("10001").contains("4001"));
        assertTrue(row(1).findViewById(R.id.btnSayHello).isEnabled());

        String voice = area.users.get(0).audioUrl;
        // Registers the voice URL with ShadowMediaPlayer as 1000 ms long. The icon is selected
        // while it plays, and after two idle seconds the intro has ended and the icon is
        // deselected.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(0).findViewById(R.id.ivVoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(0).findViewById(R.id.ivVoice).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("the animation stops when the intro ends", row(0).findViewById(R.id.ivVoice).isSelected());
    }

    @Test
    public void bannerOpensItsPageAChangedFilterReloadsTheTabAndTheLocationTipAsksForLocation() {
        start();
        BannerView banner = activity.findViewById(R.id.banner_view);
        // The banner row becomes visible once the banner adapter holds the one banner, and tapping
        // it opens UrlActivity with that banner's url.
        ServerRule.await(() -> banner.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBanner).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        banner.getChildAt(0).performClick();
        assertEquals(area.banners.get(0).url, nextStarted().getStringExtra(UrlActivity.EXTRA_URL));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View filter = activity.findViewById(R.id.ivFilterType);
        assertFalse(filter.isSelected());
        filter.performClick();
        assertEquals(FriendFilterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Robolectric records started activities but does not run them, so the filter screen is
        // built here by hand. Saving an enabled 20 to 25 range marks the filter icon selected and
        // reloads the tab with only Lily and Mia.
        FriendFilterActivity filterScreen = Robolectric.buildActivity(FriendFilterActivity.class).setup().get();
        ((android.widget.CheckBox) filterScreen.findViewById(R.id.cbFilter)).setChecked(true);
        ((TextView) filterScreen.findViewById(R.id.etMin)).setText("20");
        ((TextView) filterScreen.findViewById(R.id.etMax)).setText("25");
        filterScreen.findViewById(R.id.btnSave).performClick();
        assertTrue(filter.isSelected());
        ServerRule.await(() -> list(0).getAdapter().getItemCount() == 2);
        assertEquals("Lily Mia", names());

        // The location tip is visible until both location permissions are granted and the tip is
        // tapped, after which it hides.
        View tip = activity.findViewById(R.id.tvLocTips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        tip.performClick();
        ServerRule.await(() -> tip.getVisibility() == View.GONE);
    }

    @Test
    public void giftTickerShowsOneBubbleEverySixSecondsInAlternateSlots() {
        // Server gifts are cleared so only the posted ones appear. The computation scheduler is
        // swapped for a TestScheduler before start, so the ticker's timers advance only when the
        // test moves the clock.
        area.gifts.clear();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        start();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Three gifts arrive at once. A shows at once in slot 1. After 6 seconds A is gone and B
        // shows in slot 2, and after 12 seconds C is back in slot 1 while slot 2 is empty.
        for (String name : new String[]{"A", "B", "C"}) {
            MessageBus.getInstance().post("onReceivedGift",
                    "{\"data\":{\"nickname\":\"" + name + "\",\"toNickname\":\"Lily\",\"giftName\":\"玫瑰\",\"img\":\"\"}}");
        }
        ViewGroup slot1 = activity.findViewById(R.id.rlGift1);
        ViewGroup slot2 = activity.findViewById(R.id.rlGift2);
        assertEquals("A 送给 Lily 玫瑰", ((TextView) slot1.getChildAt(0)).getText().toString());
        assertEquals(0, slot2.getChildCount());
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slot1.getChildCount());
        assertEquals("B 送给 Lily 玫瑰", ((TextView) slot2.getChildAt(0)).getText().toString());
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C 送给 Lily 玫瑰", ((TextView) slot1.getChildAt(0)).getText().toString());
        assertEquals(0, slot2.getChildCount());
    }

    @Test
    public void recommendPopupShowsOncePerUserAndItsDismissAdvancesTheChain() {
        start();
        // The recommend event opens a popup with two users and the pickup button. Closing it posts
        // one chain step.
        EventBus.getDefault().post(new FriendsRecommendEvent());
        Dialog popup = awaitDialog(null);
        assertEquals(2, ((GridView) popup.findViewById(R.id.gridViewUser)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.pickup), ((TextView) popup.findViewById(R.id.btnSubmit)).getText().toString());
        assertEquals(0, chainSteps);
        popup.findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chainSteps);

        // A second recommend event shows no new popup but still advances the chain, already before
        // the looper is idled.
        EventBus.getDefault().post(new FriendsRecommendEvent());
        assertEquals(2, chainSteps);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverCodesAndAMissingAvatarAskForTheirDialogs() throws Exception {
        start();
        // failNext makes the next call to that URL answer with this code, message and data. Code
        // 50203 with type 0 opens the no-balance dialog, whose positive button opens UrlActivity
        // with the rechargeUrl from the data.
        server.server().failNext(ApiUrls.URL_FRIENDS_HOME, 50203, "余额不足",
                Map.of("type", 0, "rechargeUrl", "https://m.example.invalid/recharge"));
        EventBus.getDefault().post(new FriendsRefreshEvent());
        Dialog noBalance = awaitDialog(null);
        assertEquals(activity.getString(R.string.no_balance), ((TextView) noBalance.findViewById(R.id.tvDialogTitle)).getText().toString());
        noBalance.findViewById(R.id.tvDialogPositive).performClick();
        assertEquals("https://m.example.invalid/recharge", nextStarted().getStringExtra(UrlActivity.EXTRA_URL));

        // Code 50202 opens a dialog showing the server's message, and its positive button opens
        // EditUserInfoActivity.
        server.server().failNext(ApiUrls.URL_FRIENDS_SAY_HELLO, 50202, "请先完善资料", null);
        row(0).findViewById(R.id.btnSayHello).performClick();
        Dialog editProfile = awaitDialog(noBalance);
        assertEquals("请先完善资料", ((TextView) editProfile.findViewById(R.id.tvDialogMessage)).getText().toString());
        editProfile.findViewById(R.id.tvDialogPositive).performClick();
        assertEquals(EditUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Code 50203 with type 1 shows the firstRechargeDialog fragment. It is searched for in the
        // child manager of the activity's first fragment's first child fragment.
        server.server().failNext(ApiUrls.URL_FRIENDS_SAY_HELLO, 50203, "", Map.of("type", 1, "img", ""));
        row(0).findViewById(R.id.btnSayHello).performClick();
        androidx.fragment.app.FragmentManager listFragments =
                activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getChildFragmentManager();
        ServerRule.await(() -> listFragments.findFragmentByTag("firstRechargeDialog") != null);

        // With hasPic false, tapping hello on row 1 shows the audit_avatar_before_operate dialog.
        UserInfoConfig.getInstance().hasPic = false;
        row(1).findViewById(R.id.btnSayHello).performClick();
        Dialog avatar = awaitDialog(editProfile);
        assertEquals(activity.getString(R.string.audit_avatar_before_operate),
                ((TextView) avatar.findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void theLauncherIsTheWelcomeScreenWhichARestoredFriendsTabRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The app's launcher entry must be the welcome screen.
        assertEquals(ChatWelcomeActivity.class.getName(), launch.getComponent().getClassName());

        start();
        // Recreating the activity restores the friends tab, which then starts the welcome screen
        // with exactly NEW_TASK and CLEAR_TASK as its flags.
        controller.recreate();
        Intent restart = nextStarted();
        assertNotNull(restart);
        assertEquals(ChatWelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
