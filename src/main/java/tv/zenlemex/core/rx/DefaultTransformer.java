/*
 * Apply this with compose: the source runs on the io pool so network or disk work stays off the
 * main thread, while observeOn moves only the emissions to the main thread, where views may be
 * touched.
 */
package tv.zenlemex.core.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Does the work on the io threads and delivers on the main thread. */
public class DefaultTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
