/*
 * An RxJava error Consumer: passed to subscribe, it logs a warning with the path and the stack
 * trace and does nothing else with the failure.
 */
package com.gj.basemodule.api;

import android.util.Log;

import io.reactivex.functions.Consumer;

/** Logs a request's failure together with the path it was made to. */
public class RequestConsumer implements Consumer<Throwable> {
    private static final String TAG = "RequestConsumer";
    private final String url;

    public RequestConsumer(String url) {
        this.url = url;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.w(TAG, "request failed: " + url, throwable);
    }
}
