package com.gj.rong.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Hands taps inside message rows (ClickMessage) to whoever listens, on the thread that posts. */
public class ClickMessageBus {
    private static final ClickMessageBus INSTANCE = new ClickMessageBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static ClickMessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object message) {
        bus.onNext(message);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
