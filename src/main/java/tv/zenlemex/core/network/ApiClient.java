/*
 * Turns an ApiRequest into an HTTP call through OkHttp and returns the response body as a String
 * in an Observable. The Observable is lazy: nothing is sent until it is subscribed. Each
 * subscription sends the call again and blocks the subscribing thread until the response arrives.
 */
package tv.zenlemex.core.network;

import com.gj.basemodule.model.UserInfoConfig;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.zenlemex.core.network.exception.NetworkException;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.util.JsonHelper;

/**
 * Makes the calls to the backend: a GET, or a POST of the request body as JSON, sent as the
 * signed-in user (header uid). Emits the raw body; a failed connection or an HTTP error becomes a
 * {@link NetworkException}.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * volatile, so the double-checked getInstance publishes a fully built client to other threads.
     */
    private static volatile ApiClient instance;
    /**
     * One OkHttpClient serves all calls, so its connection pool is reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public Observable<String> execute(ApiRequest request) {
        return Observable.fromCallable(() -> call(request));
    }

    private String call(ApiRequest request) throws NetworkException {
        Request.Builder builder = new Request.Builder().url(request.url);
        String uid = UserInfoConfig.getInstance().id;
        // Without a signed-in id, the call goes out with no uid header.
        if (uid != null) {
            builder.header("uid", uid);
        }
        // With no body the request stays OkHttp's default GET; a body switches it to a POST of
        // that body's JSON.
        if (request.body != null) {
            builder.post(RequestBody.create(JSON, JsonHelper.getInstance().toJson(request.body)));
        }
        // try-with-resources closes the response on every path.
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                // E.g. a 404 becomes a NetworkException reading HTTP 404 followed by the URL.
                throw new NetworkException("HTTP " + response.code() + " " + request.url, null);
            }
            return response.body().string();
        } catch (IOException e) {
            // Connection and read failures keep their cause, and the Observable ends with this
            // error.
            throw new NetworkException(e.getMessage(), e);
        }
    }
}
