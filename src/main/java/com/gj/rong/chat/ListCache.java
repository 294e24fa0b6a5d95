/*
 * Fetches the link list from ChatRequest and keeps it in memory until its expiry. Each loadList
 * call either answers from the cache or starts a request tied to the owner's ON_DESTROY.
 */
package com.gj.rong.chat;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.gj.rong.model.LinkModel;
import com.gj.rong.observer.BaseObserver;
import com.gj.rong.request.ChatRequest;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

public class ListCache {
    private static ListCache instance;
    private List<LinkModel> cachedList;
    private long expireTime;

    public static ListCache getInstance() {
        if (instance == null) {
            synchronized (ListCache.class) {
                if (instance == null) {
                    instance = new ListCache();
                }
            }
        }
        return instance;
    }

    public void loadList(LifecycleOwner owner, @NonNull final ResultCallback callback) {
        // The cache is used only when it is non-empty and not yet expired, so an empty list from
        // the server is always fetched again. elapsedRealtime is used because it is not affected
        // by changes to the wall clock.
        if (cachedList != null && cachedList.size() > 0 &&
                SystemClock.elapsedRealtime() < expireTime) {
            callback.onSuccess(cachedList);
            return;
        }
        ChatRequest.getInstance().getLinkList()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new BaseObserver<List<LinkModel>>() {
                    @Override
                    public void onNext(List<LinkModel> linkModels) {
                        // The callback is called only on success; errors go to BaseObserver and
                        // never reach it.
                        cachedList = linkModels;
                        // 缓存有效期取列表中最短的秒数
                        long expire = Integer.MAX_VALUE;
                        // Example: cacheSeconds of 60 and 30 give an expiry of 30, so the cache
                        // lasts 30,000 ms. The arithmetic is in long, so even the
                        // Integer.MAX_VALUE start times 1000 does not overflow.
                        for (LinkModel model : linkModels) {
                            if (model.cacheSeconds < expire) {
                                expire = model.cacheSeconds;
                            }
                        }
                        expireTime = SystemClock.elapsedRealtime() + (expire * 1000);
                        callback.onSuccess(cachedList);
                    }
                });
    }

    public interface ResultCallback {
        void onSuccess(List<LinkModel> list);
    }
}
