package com.gj.basemodule.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An Observer that ignores what its subclass does not override. */
public class SimpleSubscriber<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
