/*
 * Subclasses supply requestData for a page number; refresh and loadMore both go through load. load
 * subscribes and, on success, records the page and hands the list to the view together with the
 * refresh flag. The page only advances on success, so a failed loadMore asks for the same page
 * again. The enable hooks default to true, and a subclass can turn either action off by overriding
 * one.
 */
package com.calridex.audiochat.onevone.presenter;

import com.gj.rong.observer.BaseObserver;

import java.util.List;

import io.reactivex.Observable;

/**
 * A list that loads page by page: refresh() loads page 1 again, loadMore() the next page; the
 * view gets each page or the failure.
 */
public abstract class OVOBaseRefreshPresenter<M, V extends OVOBaseRefreshPresenter.RefreshView<M>> {

    public interface RefreshView<M> {
        /** refresh: the data replaces the list, else it is appended. */
        void onDataLoaded(List<M> data, boolean refresh);

        void onLoadFailed(boolean refresh);
    }

    protected final V mView;
    /**
     * The last page loaded. It starts at 1, so a loadMore before any refresh asks for page 2.
     */
    private int page = 1;

    public OVOBaseRefreshPresenter(V view) {
        mView = view;
    }

    protected abstract Observable<List<M>> requestData(int page);

    public boolean isLoadMoreEnabled() {
        return true;
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    public void refresh() {
        if (isRefreshEnabled()) {
            load(1, true);
        }
    }

    public void loadMore() {
        if (isLoadMoreEnabled()) {
            load(page + 1, false);
        }
    }

    private void load(final int next, final boolean refresh) {
        requestData(next).subscribe(new BaseObserver<List<M>>() {
            @Override
            public void onNext(List<M> data) {
                // Set only on success. For example, with page 3 a failed loadMore leaves it at 3,
                // and the next loadMore asks for 4 again; two loadMores sent before a reply both
                // ask for the same page.
                page = next;
                mView.onDataLoaded(data, refresh);
            }

            @Override
            public void onError(Throwable e) {
                mView.onLoadFailed(refresh);
                super.onError(e);
            }
        });
    }
}
