/*
 * One relay for the whole process: post hands an object to current subscribers of toObservable,
 * and later subscribers get nothing posted earlier.
 */
package com.gj.rong.utils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

/** Carries the taps of message rows (ClickMessage) to the screen that shows them. */
public class ClickMessageBus {
    private static final ClickMessageBus INSTANCE = new ClickMessageBus();
    /**
     * Serialized so posts from several threads reach subscribers one at a time.
     */
    private final Relay<Object> relay = PublishRelay.create().toSerialized();

    public static ClickMessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object message) {
        relay.accept(message);
    }

    public Observable<Object> toObservable() {
        return relay;
    }
}
