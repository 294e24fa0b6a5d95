/*
 * RxJava Observer whose success hooks are empty for subclasses to override. onError sorts the
 * throwable by type: ApiException and NetworkException go to their own hooks, and each shows a
 * toast only when its hook returns true. Any other error is only logged.
 */
package com.gj.rong.observer;

import android.util.Log;

import com.gj.rong.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import tv.zenlemex.core.network.exception.ApiException;
import tv.zenlemex.core.network.exception.NetworkException;
import tv.zenlemex.core.util.CommonUtils;

/**
 * The app's observer of backend calls. An error reaches {@link #onApiError} or
 * {@link #onNetworkError}; when that returns true (not handled) the user sees the server's msg or
 * the network notice.
 */
public class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            if (onApiError((ApiException) e)) {
                CommonUtils.showToast(e.getMessage());
            }
        } else if (e instanceof NetworkException) {
            if (onNetworkError((NetworkException) e)) {
                CommonUtils.showToast(R.string.network_error);
            }
        } else {
            // Errors of any other type are logged with their stack trace and never shown to the
            // user.
            Log.e(TAG, "request failed", e);
        }
    }

    @Override
    public void onComplete() {
    }

    /** @return false when handled here, true to show the server's msg */
    protected boolean onApiError(ApiException e) {
        // The default returns true, so every API error shows its message unless a subclass
        // overrides this.
        return true;
    }

    /** @return false when handled here, true to show the network notice */
    protected boolean onNetworkError(NetworkException e) {
        // The default returns true, so every network error shows the network notice unless a
        // subclass overrides this.
        return true;
    }
}
