/*
 * Feeds hand-built call frames straight into CallMessageParser and records what comes out on three
 * paths: EventBus events, errors reported to the WebSocketCallback, and Result messages on
 * MessageBus for onRequestCall and acceptCall. The current user id is set to 1001 before each
 * test, and the handler is registered before and unregistered after it. Robolectric's main looper
 * is idled after every frame, so anything posted to it has been delivered before the checks run.
 */
package com.calridex.audiochat.onevone.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calridex.audiochat.onevone.api.CallSession;
import com.calridex.audiochat.onevone.constant.OnRefuseCallEvent;
import com.calridex.audiochat.onevone.constant.RequestCallErrorEvent;
import com.calridex.audiochat.onevone.constant.RequestCallEvent;
import com.calridex.audiochat.onevone.models.OVOAcceptCallModel;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.Result;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.basemodule.websocket.callback.WebSocketCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.zenlemex.core.message.MessageBus;
import tv.zenlemex.core.message.MessageCallback;
import tv.zenlemex.core.message.MessageInfo;

/** The call frames from the parser through the event handler to the call events. */
@RunWith(RobolectricTestRunner.class)
public class CallSocketTest {
    private final CallMessageParser parser = new CallMessageParser();
    /**
     * Its callback is attached in register through setListener.
     */
    private final CallEventHandler handler = new CallEventHandler(null);
    /**
     * events is cleared for each frame by handle, while errors and onBus build up over a whole
     * test, so frameRules checks them once at the end.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> onBus = new ArrayList<>();

    @Before
    public void register() {
        UserInfoConfig.getInstance().id = "1001";
        handler.setListener(new WebSocketCallback() {
            public void onOpen() {
            }

            public void onClosed(int code, String reason, int retries) {
            }

            public void onError(String errno, String msg, String cmd, String raw) {
                errors.add(cmd + " " + errno + " " + msg);
            }
        });
        handler.register();
        EventBus.getDefault().register(this);
        // Subscribes to just these two commands, so onBus shows which frames the handler forwards
        // to MessageBus.
        for (String cmd : new String[]{"onRequestCall", "acceptCall"}) {
            MessageBus.getInstance().subscribe(new MessageCallback<Result>(Result.class) {
                public void onReceive(MessageInfo info, Result result) {
                    onBus.add(result.cmd + " " + result.errno);
                }
            }, cmd, this);
        }
    }

    @After
    public void unregister() {
        handler.unregister();
        EventBus.getDefault().unregister(this);
        MessageBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The name of the first event the frame gives ("-" for none). */
    private String handle(String cmd, String errno, String data) {
        events.clear();
        // Builds {cmd, errno as a string, msg "m", data} with data inserted raw, so it can be an
        // object, an array or [].
        parser.handleMessage("{\"cmd\":\"" + cmd + "\",\"errno\":\"" + errno + "\",\"msg\":\"m\",\"data\":" + data + "}");
        // Delivery may be posted to the main looper, and idling runs it so that events reflects
        // only this frame.
        shadowOf(Looper.getMainLooper()).idle();
        return events.isEmpty() ? "-" : events.get(0).getClass().getSimpleName();
    }

    @Test
    public void eachCommandBecomesItsEventWithThePayloadAndTheSessionFollowsTheCall() {
        // One payload is reused for every command: logId 7, uid 2001, type 1.
        String call = "{\"logId\":7,\"uid\":\"2001\",\"type\":1}";
        String[] commands = {"requestCall", "onRequestCall", "cancelCall", "refuseCall", "acceptCall",
                "onCallResume", "onMissCoin", "onCancelCall", "onRefuseCall", "onAcceptCall", "cameraOpen",
                "cameraClose", "onCallHeartbeat", "applyStatusChange", "stopCall", "onStopCall"};
        StringBuilder names = new StringBuilder();
        for (String cmd : commands) {
            names.append(handle(cmd, "0", call)).append(' ');
            if (cmd.equals("requestCall")) {
                // requestCall must carry the uid from the frame into its model.
                assertEquals("2001", ((RequestCallEvent) events.get(0)).model.uid);
            }
            // The suffix matches acceptCall and onAcceptCall; these and onCallResume must store
            // the call in CallSession with logId 7, and clearing it after each one keeps later
            // checks independent.
            if (cmd.endsWith("cceptCall") || cmd.equals("onCallResume")) {
                assertEquals(7, CallSession.getInstance().getCallModel().logId);
                CallSession.getInstance().setCallModel(null);
            }
        }
        // Follows the order of commands; "-" for onCallHeartbeat and applyStatusChange means those
        // frames post no event.
        assertEquals("RequestCallEvent OnRequestCallEvent CancelCallEvent RefuseCallEvent AcceptCallEvent "
                + "OnCallResumeEvent MissCoinEvent OnCancelCallEvent OnRefuseCallEvent OnAcceptCallEvent "
                + "CameraOpenEvent CameraCloseEvent - - StopCallEvent OnStopCallEvent ", names.toString());
        // stopCall must clear a session that was set beforehand.
        CallSession.getInstance().setCallModel(new OVOAcceptCallModel());
        handle("stopCall", "0", call);
        assertNull(CallSession.getInstance().getCallModel());
    }

    @Test
    public void frameRules() {
        // -100: the connection is gone, nothing else happens
        ConnectionManager.getInstance().setConnected(true);
        assertEquals("-", handle("acceptCall", "-100", "{}"));
        assertFalse(ConnectionManager.getInstance().isConnected());
        // the answers to my own cancel/refuse/stop count as done, their [] data as an empty payload
        assertEquals("OnRefuseCallEvent", handle("onRefuseCall", "3", "[]"));
        // Errno 3 with [] data still gives a non-null model rather than an error.
        assertNotNull(((OnRefuseCallEvent) events.get(0)).model);
        // an error reaches the socket's owner only; onRequestCall's goes to its subscribers, 101 as an event
        assertEquals("-", handle("acceptCall", "5", "[]"));
        assertEquals("RequestCallErrorEvent", handle("onRequestCall", "101", "{\"type\":0}"));
        assertEquals("m", ((RequestCallErrorEvent) events.get(0)).msg);
        // Across the whole test, only the acceptCall failure reached the callback, with its errno
        // and msg, and only onRequestCall 101 reached the bus.
        assertEquals("[acceptCall 5 m]", errors.toString());
        assertEquals("[onRequestCall 101]", onBus.toString());
    }
}
