/*
 * Keeps one ordered set of listeners per message type, guarded by the instance lock. dispatch
 * moves delivery to the main thread. deliver copies the type's listeners under the lock and calls
 * them outside it, so listeners may register or unregister while a message is being handled.
 */
package tv.zenlemex.core.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands each socket message to the listeners registered for its type. A listener registered twice
 * for a type gets each message once. The socket's parser calls {@link #dispatch(Message)} from any
 * thread; listeners are called on the main thread.
 */
public class MessageManager {
    private final Map<String, Set<MessageListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void register(String[] types, MessageListener listener) {
        // One listener may be registered for several types at once; each type's set ignores a
        // repeat.
        for (String type : types) {
            Set<MessageListener> set = listeners.get(type);
            if (set == null) {
                set = new LinkedHashSet<>();
                listeners.put(type, set);
            }
            set.add(listener);
        }
    }

    public synchronized void unregister(String[] types, MessageListener listener) {
        for (String type : types) {
            // Types never registered are skipped; an emptied set stays in the map and simply
            // yields no listeners.
            Set<MessageListener> set = listeners.get(type);
            if (set != null) {
                set.remove(listener);
            }
        }
    }

    public void dispatch(final Message message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the listeners run before dispatch returns; from another thread
            // the message is queued on the main looper.
            deliver(message);
        } else {
            mainHandler.post(() -> deliver(message));
        }
    }

    private void deliver(Message message) {
        List<MessageListener> targets;
        synchronized (this) {
            Set<MessageListener> set = listeners.get(message.type);
            if (set == null) {
                // No listener was ever registered for this type, so the message is dropped.
                return;
            }
            // Because of this copy, a listener removed during the loop still gets the current
            // message.
            targets = new ArrayList<>(set);
        }
        for (MessageListener listener : targets) {
            listener.onMessage(message);
        }
    }
}
