/*
 * Fetches the signed-in user's pending system messages as one SystemMessageBundle, through the
 * shared ApiClient and ResponseConverter, from a lazily created, lock-guarded singleton.
 */
package com.gj.rong.repository;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.bean.SystemMessageBundle;

import io.reactivex.Observable;
import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.response.ResponseConverter;

/** The IM's questions to the server. */
public class IMRepository {
    private static volatile IMRepository instance;

    public static IMRepository getInstance() {
        if (instance == null) {
            synchronized (IMRepository.class) {
                if (instance == null) {
                    instance = new IMRepository();
                }
            }
        }
        return instance;
    }

    /** The system messages the user has not fetched yet; the caller picks the threads. */
    public Observable<SystemMessageBundle> getSystemMessages() {
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_SYSTEM_MESSAGES);
        // Unlike the other repositories' calls, no DefaultTransformer is composed here, so nothing
        // adds scheduling on top of ApiClient's own.
        return ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(SystemMessageBundle.class))
                .map(response -> (SystemMessageBundle) response.data);
    }
}
