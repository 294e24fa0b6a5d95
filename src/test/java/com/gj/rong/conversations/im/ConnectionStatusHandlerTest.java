/*
 * Drives ConnectionStatusHandler against the in-process IMServer and checks the ConversationUpdate
 * values it hands to its callback. Timed work runs on the computation scheduler, which is swapped
 * for a TestScheduler so timers fire only when a test advances it. Io and main-thread work runs
 * inline, and callbacks posted to the main looper run on idle(). The tests cover status
 * forwarding, the delayed reconnect after a disconnect, and the 60-second failure timeout.
 */
package com.gj.rong.conversations.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.rong.conversations.ConversationUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusHandlerTest {
    /**
     * Virtual clock for every computation-scheduler timer the handler starts.
     */
    private final TestScheduler time = new TestScheduler();
    private final List<ConversationUpdate> updates = new ArrayList<>();
    private ConnectionStatusHandler handler;

    @Before
    public void setUp() {
        // Drains callbacks left on the main looper before the IM server is reset.
        idle();
        IMServer.getInstance().reset();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Every update the handler reports is recorded in arrival order, and last() reads the
        // newest.
        handler = new ConnectionStatusHandler(update -> {
            updates.add(update);
            return Unit.INSTANCE;
        });
    }

    @After
    public void tearDown() {
        // Stops the handler before the Rx hooks are reset, and the reset puts the default
        // schedulers back for later tests.
        handler.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConversationUpdate last() {
        // Throws IndexOutOfBoundsException when no update has arrived yet.
        return updates.get(updates.size() - 1);
    }

    @Test
    public void statusChangesReachTheCallback() {
        handler.start();
        idle();
        // Starting alone reports nothing until a status change arrives.
        assertEquals(0, updates.size());

        UserInfoConfig.getInstance().ryToken = IMServer.getInstance().issueToken("me");
        com.gj.rong.IMManager.getInstance().connect(UserInfoConfig.getInstance().ryToken, new NoOpConnect());
        idle();
        assertEquals(new ConversationUpdate(true, null), last());

        IMServer.getInstance().changeStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        idle();
        assertEquals(new ConversationUpdate(false, "你的账号已在其他设备登录"), last());
    }

    @Test
    public void disconnectReconnectsAfterTenSecondsThenFailsAtSixty() {
        UserInfoConfig.getInstance().ryToken = IMServer.getInstance().issueToken("me");
        // With the server unreachable, the first reconnect attempt fails.
        IMServer.getInstance().setReachable(false);
        handler.start();
        handler.onConnectionStatusChanged(ConnectionStatus.DISCONNECTED);

        // At 9 s nothing has been tried yet, and the attempt comes at 10 s.
        time.advanceTimeBy(9, TimeUnit.SECONDS);
        idle();
        assertEquals(ConnectionStatus.DISCONNECTED, io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        // the first try fails: the next one comes 5 s later
        assertEquals(ConnectionStatus.NETWORK_UNAVAILABLE, io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus());
        // Reachable again before the second attempt, which is due at 15 s: still unavailable at 14
        // s, connected at 15 s.
        IMServer.getInstance().setReachable(true);
        time.advanceTimeBy(4, TimeUnit.SECONDS);
        idle();
        assertEquals(ConnectionStatus.NETWORK_UNAVAILABLE, io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals(new ConversationUpdate(true, null), last());

        // connected in time: the 60 s failure never comes
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        idle();
        assertEquals(new ConversationUpdate(true, null), last());
    }

    @Test
    public void networkUnavailableOnlyArmsTheTimeout() {
        UserInfoConfig.getInstance().ryToken = IMServer.getInstance().issueToken("me");
        // The status is fed in directly without start(), so only the timeout path runs.
        handler.onConnectionStatusChanged(ConnectionStatus.NETWORK_UNAVAILABLE);
        time.advanceTimeBy(59, TimeUnit.SECONDS);
        idle();
        assertEquals(0, updates.size());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals(new ConversationUpdate(false, "聊天服务器连接失败"), last());
        // Exactly one update: the timeout reports the failure and nothing else fires.
        assertEquals(1, updates.size());
    }

    /**
     * Connect callback that ignores its result, because the test watches the handler's callback
     * instead.
     */
    private static class NoOpConnect extends io.rong.imlib.RongIMClient.ConnectCallback {
        @Override
        public void onTokenIncorrect() {
        }

        @Override
        public void onSuccess(String userId) {
        }

        @Override
        public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
        }
    }
}
