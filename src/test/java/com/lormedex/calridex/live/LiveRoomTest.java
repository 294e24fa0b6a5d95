/*
 * Runs the live room screen against the test server held by ServerRule. Its LiveArea pushes socket
 * events to a room, drops connections and counts how many times the room socket was opened. Before
 * each test the user signs in, reconnects are enabled and the room for anchor a100 is launched.
 * The test then waits until the socket has opened once, the coin text is filled and the room's
 * initial loads have put exactly ROOM_LINES entries in the message list. Each test then pushes
 * events or calls LiveMessageHandler directly and checks the list, view texts, toasts and started
 * activities. ServerRule.await polls for every result because handling is asynchronous.
 */
package com.lormedex.calridex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.UserInfoConfig;
import com.lormedex.calridex.R;
import com.lormedex.calridex.live.activities.LiveBaseActivity;
import com.lormedex.calridex.live.messaging.LiveMessageHandler;
import com.zhima.rrzb.server.LiveArea;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /** The lines the room's loads put in the message list. */
    private static final int ROOM_LINES = 15;
    private ActivityController<LiveBaseActivity> controller;
    private LiveBaseActivity activity;
    /**
     * Through this handle the tests read the opened counter and the seed data and call push and
     * drop.
     */
    private LiveArea live;

    @Before
    public void enterRoom() {
        server.area(UsersArea.class).signIn();
        // Reconnect is switched on so the errno test can watch the room reopen after a drop, and
        // then watch errno -100 switch it off.
        ConnectionManager.getInstance().setReconnect(true);
        live = server.area(LiveArea.class);
        controller = Robolectric.buildActivity(LiveBaseActivity.class,
                new Intent().putExtra(LiveBaseActivity.EXTRA_ANCHOR_ID, "a100")).setup();
        activity = controller.get();
        // All four conditions are required so every test starts from a list of exactly ROOM_LINES
        // entries. Later assertions index into and count the list from that point.
        ServerRule.await(() -> live.opened == 1 && ConnectionManager.getInstance().isConnected()
                && text(R.id.tvLiveCoin).length() > 0 && lines().size() == ROOM_LINES);
    }

    @After
    public void leaveRoom() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every adapter item is cast to String, so an item of any other type would make this throw.
     */
    private List<String> lines() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvLiveMessages)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }

    private void awaitLine(String line) {
        ServerRule.await(() -> lines().contains(line));
    }

    /**
     * Turns alternating key and value arguments into a map. With a duplicate key the later value
     * wins, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> data(String... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void messagesOfSeveralTypesThroughTheSocketReachTheScreenOnce() {
        // Each push targets room a100 with errno "0" and an empty message. The list shows
        // onInitRoom as onUserLogin and onLogout as onUserLogout.
        live.push("a100", "onInitRoom", "0", "", data("uId", "u2", "nickName", "Tom"));
        live.push("a100", "onSendMsg", "0", "", data("uId", "u2", "nickName", "Tom", "content", "hi"));
        live.push("a100", "onNewBox", "0", "", Collections.singletonList(data("boxId", "b2")));
        live.push("a100", "onLogout", "0", "", data("uId", "u2", "nickName", "Tom", "onlineNumber", "12"));
        live.push("a100", "onRefreshOnlineNum", "0", "", data("onlineNumber", "30"));
        live.push("a100", "MESSAGE_TYPE_CHEST_COPY", "0", "", null);
        // The chest-copy event is pushed last, and its line is awaited before the list is read.
        ServerRule.await(() -> lines().stream().anyMatch(line -> line.startsWith("onChestCopy")));

        List<String> lines = lines();
        // Four lines follow the initial ones in push order. onRefreshOnlineNum adds no line and
        // only sets the online text to 30. That makes the total ROOM_LINES + 5, with the
        // chest-copy line as the fifth new entry.
        assertEquals(List.of("onUserLogin Tom", "onSendMsg Tom: hi", "onNewBox [{\"boxId\":\"b2\"}]", "onUserLogout Tom"),
                lines.subList(ROOM_LINES, ROOM_LINES + 4));
        assertEquals(ROOM_LINES + 5, lines.size());
        assertEquals(activity.getString(R.string.live_online, 30), text(R.id.tvLiveOnline));
    }

    @Test
    public void roomInfoLoadsItsFollowUpsAndOnlyGiftsAndConfigAgainOnReload() {
        List<String> lines = lines();
        assertEquals("Evening songs", text(R.id.tvLiveTitle));
        assertEquals(activity.getString(R.string.live_coin, 500), text(R.id.tvLiveCoin));
        assertEquals(activity.getString(R.string.live_level, 7), text(R.id.tvLiveLevel));
        assertTrue(lines.containsAll(List.of("setShowCostRank true", "onRoomGiftsLoaded 2", "onLiveGiftsLoaded 2",
                "Welcome to the room, be kind", "onRoomExtraInfoLoaded", "onRoomActivitiesLoaded {}",
                "onBoxListLoaded [{\"boxId\":\"b1\",\"expires\":600.0}]", "showFansMedalList Songbird 0",
                "onPkConfigLoaded {}", "onLiveGamesLoaded 1", "loadSlideRoom {}", "onBroadcastCardLoaded {}")));

        // A second handler on the same activity reloads room a100 with the flag set to true.
        // onRoomConfigLoaded then appears twice, while onRoomExtraInfoLoaded stays at one.
        LiveMessageHandler handler = new LiveMessageHandler(activity, activity, false);
        handler.loadRoomInfo("a100", true, "");
        // Lighting medal m1 with status 1 changes the seed medal's status to 1, shows the "medal
        // lit" toast and adds the onFansMedalLit line.
        handler.updateFansMedal(1, "a100", "m1");
        ServerRule.await(() -> lines().stream().filter("onRoomConfigLoaded"::equals).count() == 2
                && lines().contains("onFansMedalLit Songbird"));
        assertEquals(1, lines().stream().filter("onRoomExtraInfoLoaded"::equals).count());
        assertEquals(1, live.seed.medals.get(0).status);
        assertEquals("medal lit", ShadowToast.getTextOfLatestToast());

        // Loading an anchor the server does not know ends in the room_dont_exist toast.
        handler.loadRoomInfo("a999", false, "");
        ServerRule.await(() -> activity.getString(R.string.room_dont_exist).equals(ShadowToast.getTextOfLatestToast()));
        handler.unregister();
    }

    @Test
    public void errnoMinus100StopsReconnectingAndOtherErrnosReachTheScreen() throws InterruptedException {
        // An errno other than -100 reaches the list as one onMessageError line holding the event
        // name, errno and message.
        live.push("a100", "onSendMsg", "3", "too fast", null);
        awaitLine("onMessageError onSendMsg 3 too fast");

        // Each poll advances the main looper by one second so the reconnect can run, until the
        // socket has been opened a second time.
        live.drop("a100");
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return live.opened == 2 && ConnectionManager.getInstance().isConnected();
        });

        int count = lines().size();
        // Errno -100 must switch reconnect off and add no line. After the next drop, ten idle
        // seconds and a short real sleep give any reconnect a chance to run, yet opened stays at
        // 2.
        live.push("a100", "onSendMsg", "-100", "logged in elsewhere", null);
        ServerRule.await(() -> !ConnectionManager.getInstance().isReconnect());
        live.drop("a100");
        ServerRule.await(() -> !ConnectionManager.getInstance().isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        assertEquals(2, live.opened);
        assertEquals(count, lines().size());
    }

    @Test
    public void levelUpChangesTheLevelOnlyForTheSignedInUser() {
        // Only the event whose uid matches the signed-in user changes the level, here to 9, and
        // the u2 event is ignored. onSendFlower is pushed last and awaited as a marker that both
        // level events have been handled.
        live.push("a100", "onUserLevelUp", "0", "", data("uid", "10001", "level", "9"));
        live.push("a100", "onUserLevelUp", "0", "", data("uid", "u2", "level", "20"));
        live.push("a100", "onSendFlower", "0", "", null);
        awaitLine("onSendFlower");
        assertEquals(9, UserInfoConfig.getInstance().level);
        assertEquals(activity.getString(R.string.live_level, 9), text(R.id.tvLiveLevel));
    }

    @Test
    public void enteringARoomChecksTheChatUnlessTypeIs2() {
        LiveMessageHandler handler = new LiveMessageHandler(activity, activity, false);
        // With type 1 the chat is checked first. For a200 the server answers "chat is closed", so
        // a toast appears and no activity starts.
        handler.enterRoomIfAllowed("a200", "a200", "Ann", 1, "");
        ServerRule.await(() -> "chat is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With type 2 no check is made, and the room starts at once without waiting. With type 1
        // for a100 the check passes and the room starts asynchronously, which is why this case is
        // awaited.
        handler.enterRoomIfAllowed("a200", "a200", "Ann", 2, "");
        assertEquals("a200", shadowOf(activity).getNextStartedActivity().getStringExtra(LiveBaseActivity.EXTRA_ANCHOR_ID));
        handler.enterRoomIfAllowed("a100", "a100", "Bob", 1, "");
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("a100", shadowOf(activity).getNextStartedActivity().getStringExtra(LiveBaseActivity.EXTRA_ANCHOR_ID));
        handler.unregister();
    }
}
