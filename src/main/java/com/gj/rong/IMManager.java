/*
 * Connects RongIMClient to the app. init registers the text and image types and the custom chat
 * and room message types, then installs one receive listener and one connection listener. Both
 * listeners only post to the main thread, so EventBus subscribers and status listeners always get
 * their events on the main looper. connect forwards to RongIMClient unchanged. A listener added or
 * removed at any time takes effect from the next status change.
 */
package com.gj.rong;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gj.rong.event.NewConversationEvent;
import com.gj.rong.event.ReceiveMessageEvent;
import com.gj.rong.message.CustomAutoGreetMessage;
import com.gj.rong.message.CustomDynamicMessage;
import com.gj.rong.message.CustomDynamicNotifyMessage;
import com.gj.rong.message.CustomNotifMessage;
import com.gj.rong.message.CustomerMessage;
import com.gj.rong.room.message.RoomCustomerAtMessage;
import com.gj.rong.room.message.RoomCustomerLowMessage;
import com.gj.rong.room.message.RoomCustomerMessage;
import com.gj.rong.room.message.RoomCustomerWelComeMessage;
import com.gj.rong.room.message.RoomHideMessage;
import com.gj.rong.room.message.RoomNotifyMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * The app's side of the IM: registers the message types, connects, hands connection changes to
 * its listeners on the main thread, and posts each received message on EventBus as a
 * ReceiveMessageEvent and a NewConversationEvent.
 */
public class IMManager {
    private static final IMManager INSTANCE = new IMManager();

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the main-thread
     * loop iterates without a concurrent modification error; the loop sees the list as it stood
     * when it began.
     */
    private final List<ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static IMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The listeners are installed only here, so init has to run before connect for messages
        // and status changes at connect time to reach the app.
        RongIMClient.registerMessageType(TextMessage.class);
        RongIMClient.registerMessageType(ImageMessage.class);
        RongIMClient.registerMessageType(CustomerMessage.class);
        RongIMClient.registerMessageType(CustomNotifMessage.class);
        RongIMClient.registerMessageType(CustomDynamicMessage.class);
        RongIMClient.registerMessageType(CustomDynamicNotifyMessage.class);
        RongIMClient.registerMessageType(CustomAutoGreetMessage.class);
        RongIMClient.registerMessageType(RoomCustomerMessage.class);
        RongIMClient.registerMessageType(RoomCustomerAtMessage.class);
        RongIMClient.registerMessageType(RoomCustomerLowMessage.class);
        RongIMClient.registerMessageType(RoomCustomerWelComeMessage.class);
        RongIMClient.registerMessageType(RoomNotifyMessage.class);
        RongIMClient.registerMessageType(RoomHideMessage.class);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(final Message message, int left) {
                // Both events for one message go in one runnable, so a message's
                // ReceiveMessageEvent always reaches EventBus just before its
                // NewConversationEvent.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ReceiveMessageEvent(message));
                        EventBus.getDefault().post(new NewConversationEvent(message));
                    }
                });
                // The left count is not used: each message of a batch is posted on its own.
                return true;
            }
        });
        RongIMClient.setConnectionStatusListener(new ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners are called in the order they were added, each with the status
                        // captured when the IM reported it.
                        for (ConnectionStatusListener listener : statusListeners) {
                            listener.onChanged(status);
                        }
                    }
                });
            }
        });
    }

    public void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeConnectionStatusListener(ConnectionStatusListener listener) {
        statusListeners.remove(listener);
    }
}
