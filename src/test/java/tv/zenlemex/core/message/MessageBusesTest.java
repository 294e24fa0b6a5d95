/*
 * Checks two delivery paths: MessageManager, whose listeners register per message type, and
 * MessageBus, whose callbacks subscribe per event under an owner. Each test registers twice, sends
 * from a background thread, drains the main looper, unregisters and sends again. It then expects
 * exactly one delivery, on the main thread, for the one type that matches.
 */
package tv.zenlemex.core.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBusesTest {

    /**
     * The type MessageCallback parses the posted JSON into; only errno is read.
     */
    public static class Frame {
        public String errno;
    }

    @Test
    public void typeListenerGetsEachMessageOnceOnTheMainThreadUntilUnregistered() throws Exception {
        MessageManager manager = MessageManagerProvider.get();
        List<String> received = new ArrayList<>();
        MessageListener listener = message -> received.add(message.type + ":" + message.json
                + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : ""));
        String[] types = {"onLogin", "onLogout"};
        manager.register(types, listener);
        // The same listener registered twice must still get each message once, as the single
        // expected entry shows.
        manager.register(types, listener);

        Thread socket = new Thread(() -> {
            manager.dispatch(new Message("onLogin", "a", null));
            manager.dispatch(new Message("onSendGift", "b", null));
        });
        socket.start();
        socket.join();
        // Delivery is posted to the main looper, so idling it runs the listener; onSendGift
        // matches no registered type and never arrives.
        shadowOf(Looper.getMainLooper()).idle();
        manager.unregister(types, listener);
        // Sent after unregister, so it must not reach the list.
        manager.dispatch(new Message("onLogout", "c", null));

        assertEquals(List.of("onLogin:a@main"), received);
    }

    @Test
    public void ownerCallbacksGetTheParsedFrameOnceUntilTheOwnerUnregisters() throws Exception {
        MessageBus bus = MessageBus.getInstance();
        Object owner = new Object();
        List<String> received = new ArrayList<>();
        MessageCallback<Frame> callback = new MessageCallback<Frame>(Frame.class) {
            @Override
            public void onReceive(MessageInfo info, Frame result) {
                received.add(info.event + ":" + result.errno
                        + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : ""));
            }
        };
        bus.register(owner);
        bus.subscribe(callback, "onStopCall", owner);
        // A duplicate subscription for the same owner and event must not double the delivery.
        bus.subscribe(callback, "onStopCall", owner);

        Thread socket = new Thread(() -> {
            bus.post("onStopCall", "{\"errno\":\"0\"}");
            bus.post("onMissCoin", "{\"errno\":\"1\"}");
        });
        socket.start();
        socket.join();
        shadowOf(Looper.getMainLooper()).idle();
        // After unregister(owner), the post with errno 2 is not delivered.
        bus.unregister(owner);
        bus.post("onStopCall", "{\"errno\":\"2\"}");

        assertEquals(List.of("onStopCall:0@main"), received);
    }
}
