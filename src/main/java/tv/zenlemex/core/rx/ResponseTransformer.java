/*
 * Strips the envelope after ResponseConverter, which already throws on nonzero codes, so this map
 * does no code check and emits only the data.
 */
package tv.zenlemex.core.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import tv.zenlemex.core.network.response.ApiResponse;

/** Unwraps the data of a successful {@link ApiResponse}. */
public class ResponseTransformer<T> implements ObservableTransformer<ApiResponse<T>, T> {
    @Override
    public ObservableSource<T> apply(Observable<ApiResponse<T>> upstream) {
        return upstream.map(response -> response.data);
    }
}
