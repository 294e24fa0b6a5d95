/*
 * Keeps, per owner, a map from event name to an ordered set of callbacks, all guarded by the
 * instance lock. post moves delivery onto the main thread. There, deliver snapshots the matching
 * callbacks of every owner and calls them outside the lock, each with the JSON parsed into its own
 * type. Duplicates are removed per owner only: a callback subscribed to the same event under two
 * owners gets each message twice.
 */
package tv.zenlemex.core.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.zenlemex.core.util.JsonHelper;

/**
 * Typed subscriptions to socket events, grouped by owner: an owner subscribes callbacks to event
 * names and drops them all with {@link #unregister(Object)}. A callback subscribed twice to an
 * event gets each message once. The socket calls {@link #post(String, String)} from any thread;
 * each callback gets the JSON frame parsed into its type, on the main thread.
 */
public class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();

    /**
     * Keyed by identity, so two owners that are equal() but distinct objects keep separate
     * subscriptions.
     */
    private final Map<Object, Map<String, Set<MessageCallback<?>>>> owners = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object owner) {
        // Keeps an existing owner's subscriptions; calling register again changes nothing.
        if (!owners.containsKey(owner)) {
            owners.put(owner, new HashMap<>());
        }
    }

    public synchronized void unregister(Object owner) {
        // Drops all of the owner's subscriptions at once; an unknown owner is ignored.
        owners.remove(owner);
    }

    public synchronized <T> void subscribe(MessageCallback<T> callback, String event, Object owner) {
        // subscribe registers the owner itself, so no explicit register is needed first.
        register(owner);
        Map<String, Set<MessageCallback<?>>> events = owners.get(owner);
        Set<MessageCallback<?>> callbacks = events.get(event);
        if (callbacks == null) {
            callbacks = new LinkedHashSet<>();
            events.put(event, callbacks);
        }
        // The LinkedHashSet keeps subscription order and ignores a callback already present.
        callbacks.add(callback);
    }

    public void post(final String event, final String json) {
        // On the main thread the message is delivered before post returns; from another thread it
        // is queued, and messages posted from one thread arrive in that order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, json);
        } else {
            mainHandler.post(() -> deliver(event, json));
        }
    }

    private void deliver(String event, String json) {
        // Targets are copied under the lock and called outside it, so a callback may subscribe or
        // unregister without breaking this loop; one removed mid-delivery still gets the current
        // message.
        List<MessageCallback<?>> targets = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Set<MessageCallback<?>>> events : owners.values()) {
                Set<MessageCallback<?>> callbacks = events.get(event);
                if (callbacks != null) {
                    targets.addAll(callbacks);
                }
            }
        }
        // One MessageInfo is shared by all callbacks of this message.
        MessageInfo info = new MessageInfo(event, json);
        for (MessageCallback<?> callback : targets) {
            receive(callback, info);
        }
    }

    private static <T> void receive(MessageCallback<T> callback, MessageInfo info) {
        // Each callback parses the frame into its own type, so callbacks of one event may read
        // different models from the same JSON.
        callback.onReceive(info, JsonHelper.getInstance().fromJson(info.json, callback.type));
    }
}
