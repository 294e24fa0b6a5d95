/*
 * Drives the one-to-one call flow end to end under Robolectric. Before each test a user signs in,
 * CallService starts so the call socket connects, and a scripted peer 10002 joins through the test
 * server. Outgoing calls start from ChatCallManager.prepareCall on a bare Host activity; incoming
 * calls start from frames the peer sends. Each launched ChatCallActivity is rebuilt from its
 * recorded start intent and driven by clicks, and posted CallRecordEvents are captured for
 * assertions. The singleton ChatCallManager state is torn down after every test, so no test leans
 * on another.
 */
package com.calridex.audiochat.onevone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calridex.audiochat.R;
import com.calridex.audiochat.onevone.activity.ChatCallActivity;
import com.calridex.audiochat.onevone.common.ChatCallManager;
import com.calridex.audiochat.onevone.service.CallService;
import com.calridex.audiochat.onevone.zego.ZegoManager;
import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.UserInfoConfig;
import com.google.gson.JsonObject;
import com.lormedex.calridex.event.CallRecordEvent;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zhima.rrzb.server.CallArea;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The call jobs, from ChatCallManager.prepareCall and the call socket down, the peer played through the server. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Supplies the server whose areas (users, calls, connections) each test scripts and inspects.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Kept so that teardown can destroy the service started in connect.
     */
    private ServiceController<CallService> service;
    private CallArea.Peer peer;
    /**
     * Set by onRecord whenever a CallRecordEvent is posted; JUnit builds a fresh instance per
     * test, so it starts null, which the await loops rely on.
     */
    private CallRecordEvent record;

    /**
     * A minimal BaseMFragmentActivity handed to prepareCall as its caller; it borrows a platform
     * layout and loads no data.
     */
    public static class Host extends BaseMFragmentActivity {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }
    }

    @Before
    public void connect() {
        server.area(UsersArea.class).signIn();
        // startCommand delivers the start so that the service opens the call socket; await then
        // blocks until ConnectionManager reports connected.
        service = Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        ServerRule.await(() -> ConnectionManager.getInstance().isConnected());
        // The peer joins only once the socket is up, and EventBus registration comes last so that
        // onRecord is live for every test step.
        peer = server.area(CallArea.class).connect("10002");
        EventBus.getDefault().register(this);
    }

    @After
    public void disconnect() {
        // Reverses connect: stop listening, drop the peer, destroy the service, then stop the
        // socket service the manager may still hold, so the next test starts disconnected.
        EventBus.getDefault().unregister(this);
        peer.close();
        service.destroy();
        ChatCallManager.getInstance().stopSocketService();
    }

    @Subscribe
    public void onRecord(CallRecordEvent event) {
        record = event;
    }

    private ActivityController<ChatCallActivity> openedCallScreen() {
        // Peeks while waiting so that the intent is not consumed; the get on the next line removes
        // it from the queue.
        ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatCallActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the very intent that was started, so its extras reach the
        // activity as in a real launch.
        return Robolectric.buildActivity(ChatCallActivity.class, intent).setup();
    }

    /** The peer's media: a second engine in the call's room publishes its stream. */
    private static ZegoLiveRoom publishPeer(int logId) {
        ZegoLiveRoom media = new ZegoLiveRoom();
        media.loginRoom("" + logId, null, 1, (code, streams) -> { });
        media.startPublishing("s-10002-" + logId, "", 0);
        return media;
    }

    /**
     * Reads the current text of a TextView on the call screen; it is called repeatedly inside
     * await polling.
     */
    private static String text(ActivityController<ChatCallActivity> call, int id) {
        return ((TextView) call.get().findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingVideoCallIsAcceptedTimedAndHungUp() {
        // With false as the last argument, the request frame must carry type 1 and the record must
        // later show isVideo true, as asserted below.
        ChatCallManager.getInstance().prepareCall(Robolectric.setupActivity(Host.class), "10002", false);
        JsonObject request = peer.next("requestCall");
        // Checks the caller uid and the call type as one string: uid 10001 and type 1 give "10001
        // 1".
        assertEquals("10001 1", request.get("uid").getAsString() + " " + request.get("type"));
        ActivityController<ChatCallActivity> call = openedCallScreen();
        // The screen fills in the callee's name asynchronously; the test waits until tvName shows
        // Leo for 10002.
        ServerRule.await(() -> text(call, R.id.tvName).equals("Leo"));

        // Acceptance alone does not render anything; the peer must also publish into the room
        // named by the request's logId.
        peer.send("acceptCall", Map.of("uid", "10001"));
        ZegoLiveRoom media = publishPeer(request.get("logId").getAsInt());
        ServerRule.await(() -> ChatCallManager.getInstance().isRendering(call.get().findViewById(R.id.remoteView)));
        // A mm:ss value in tvState means the call clock is running; the server must also have
        // logged a heartbeat from 10001.
        ServerRule.await(() -> text(call, R.id.tvState).matches("\\d\\d:\\d\\d")
                && server.area(CallArea.class).heartbeats.containsKey("10001"));

        call.get().findViewById(R.id.btnHangUp).performClick();
        // Hanging up must send stopCall to the peer from the caller 10001.
        assertEquals("10001", peer.next("stopCall").get("fromUid").getAsString());
        ServerRule.await(() -> record != null);
        // The record names the caller, the callee and the video flag, here "10001 10002 true".
        assertEquals("10001 10002 true", record.uF + " " + record.uT + " " + record.isVideo);
        assertTrue(call.get().isFinishing());
        // The media engine and the activity are released here because teardown does not know about
        // them.
        media.logoutRoom();
        call.destroy();
    }

    @Test
    public void incomingVoiceCallIsAcceptedUntilThePeerHangsUp() {
        // An incoming call with type 0; this side must accept it by clicking btnAccept.
        peer.send("requestCall", Map.of("uid", "10001", "type", 0));
        ActivityController<ChatCallActivity> call = openedCallScreen();
        call.get().findViewById(R.id.btnAccept).performClick();
        // The acceptCall frame that reaches the peer carries the logId used for the room and
        // stream names.
        int logId = peer.next("acceptCall").get("logId").getAsInt();
        ZegoLiveRoom media = publishPeer(logId);
        // Waits until this side's engine is playing the peer's stream s-10002-<logId>.
        ServerRule.await(() -> ZegoManager.getInstance().getLiveRoom().getPlayingStreams().contains("s-10002-" + logId));

        // The peer hangs up by logId. The screen must close with the toast for the other side
        // hanging up, and the record runs the other way: "10002 10001 false".
        peer.send("stopCall", Map.of("logId", logId));
        ServerRule.await(() -> call.get().isFinishing());
        assertEquals(call.get().getString(R.string.call_hung_up_other), ShadowToast.getTextOfLatestToast());
        assertEquals("10002 10001 false", record.uF + " " + record.uT + " " + record.isVideo);
        media.logoutRoom();
        call.destroy();
    }

    @Test
    public void refusedCallClosesTheCallScreen() {
        // Starts an outgoing call with true as the last argument; the peer only reads the request
        // and never accepts.
        ChatCallManager.getInstance().prepareCall(Robolectric.setupActivity(Host.class), "10002", true);
        peer.next("requestCall");
        ActivityController<ChatCallActivity> call = openedCallScreen();
        // The peer refuses instead, and the screen must close showing the refusal string as its
        // latest toast.
        peer.send("refuseCall", Map.of("uid", "10001"));
        ServerRule.await(() -> call.get().isFinishing());
        assertEquals(call.get().getString(R.string.call_refused), ShadowToast.getTextOfLatestToast());
        call.destroy();
    }

    @Test
    public void callWithoutBalanceOffersRechargeInsteadOfCalling() {
        // With zero coins, prepareCall must show the no-balance dialog; the assertNull at the end
        // checks that no call screen was started.
        server.area(UsersArea.class).user("10001").coins = 0;
        ChatCallManager.getInstance().prepareCall(Robolectric.setupActivity(Host.class), "10002", true);
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        // The title view id comes from the other module's R, while the expected string comes from
        // this app's R.
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.zhima.rrzb.R.id.tvDialogTitle);
        assertEquals(title.getContext().getString(R.string.call_no_balance_title), title.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theServerEndsACallWhenTheCoinsRunOutOrForAViolation() {
        CallArea calls = server.area(CallArea.class);
        UsersArea.User me = server.area(UsersArea.class).user("10001");
        // Starts at 75 coins: after the first 60-second pass the balance reads 15 and isMissedCoin
        // turns true; after the second pass the server stops the call, and the peer sees stopCall
        // with type 1.
        me.coins = 75;
        ChatCallManager.getInstance().prepareCall(Robolectric.setupActivity(Host.class), "10002", true);
        peer.next("requestCall");
        ActivityController<ChatCallActivity> call = openedCallScreen();
        peer.send("acceptCall", Map.of("uid", "10001"));
        ServerRule.await(() -> text(call, R.id.tvState).matches("\\d\\d:\\d\\d"));
        calls.pass(60);
        ServerRule.await(() -> ChatCallManager.getInstance().isMissedCoin());
        // Joins the latest toast and the balance in one string, so the warning text and the 15
        // remaining coins are checked together.
        assertEquals("余额不足，请充值 15", ShadowToast.getTextOfLatestToast() + " " + me.coins);
        calls.pass(60);
        assertEquals(1, peer.next("stopCall").get("type").getAsInt());
        ServerRule.await(() -> call.get().isFinishing());
        // The screen closes with the no-balance toast.
        assertEquals(call.get().getString(R.string.call_no_balance), ShadowToast.getTextOfLatestToast());
        call.destroy();

        // A second, incoming call on the same connection, this time ended by the server through
        // stopForViolation on its logId; the screen must close with the illegal-content toast.
        peer.send("requestCall", Map.of("uid", "10001", "type", 0));
        ActivityController<ChatCallActivity> incoming = openedCallScreen();
        incoming.get().findViewById(R.id.btnAccept).performClick();
        int logId = peer.next("acceptCall").get("logId").getAsInt();
        ServerRule.await(() -> text(incoming, R.id.tvState).matches("\\d\\d:\\d\\d"));
        calls.stopForViolation(logId);
        ServerRule.await(() -> incoming.get().isFinishing());
        assertEquals(incoming.get().getString(R.string.illegal_content), ShadowToast.getTextOfLatestToast());
        incoming.destroy();
    }

    /** A call screen's listener: onTick runs on each tick of the call clock, its other calls do nothing. */
    private static ChatCallManager.CallListener listener(Runnable onTick) {
        return (ChatCallManager.CallListener) Proxy.newProxyInstance(CallJobsTest.class.getClassLoader(),
                new Class<?>[]{ChatCallManager.CallListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCallTimeUpdated")) {
                        onTick.run();
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void theCallClockKeepsTickingWhenAScreenAddsItsListenerDuringATick() throws Exception {
        // inTick opens when the first tick enters the ticking listener; added holds that tick
        // until the second listener is registered; ticks needs two completed ticks, which shows
        // the clock survived a registration made mid-tick.
        CountDownLatch inTick = new CountDownLatch(1), added = new CountDownLatch(1), ticks = new CountDownLatch(2);
        ChatCallManager.CallListener ticking = listener(() -> {
            inTick.countDown();
            try {
                added.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ticks.countDown();
        });
        ChatCallManager.CallListener screen = listener(() -> { });
        ChatCallManager.getInstance().addCallback(ticking);
        ChatCallManager.getInstance().startDurationTimer();
        // The registration below happens while the ticking callback is blocked inside a tick, so
        // the timer is still running its listeners at that moment.
        inTick.await();
        ChatCallManager.getInstance().addCallback(screen);
        added.countDown();
        // Waits at most three seconds for two ticks; false means the clock stopped after the
        // registration made mid-tick.
        assertTrue(ticks.await(3, TimeUnit.SECONDS));
        // Clears the timer and both listeners so that the singleton carries nothing into other
        // tests.
        ChatCallManager.getInstance().resetCallState();
        ChatCallManager.getInstance().removeCallback(ticking);
        ChatCallManager.getInstance().removeCallback(screen);
    }

    @Test
    public void aDroppedCallSocketIsNoLongerCountedAsConnected() throws Exception {
        // Shutting the server down must be noticed by ConnectionManager on its own; the test polls
        // until it reports disconnected.
        server.server().shutdown();
        ServerRule.await(() -> !ConnectionManager.getInstance().isConnected());
    }
}
