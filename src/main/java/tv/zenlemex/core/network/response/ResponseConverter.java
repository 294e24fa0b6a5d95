/*
 * Parses each raw reply body in the stream and rejects error codes before any typed binding, so
 * only successful replies reach Gson.
 */
package tv.zenlemex.core.network.response;

import org.json.JSONObject;

import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import tv.zenlemex.core.network.exception.ApiException;
import tv.zenlemex.core.util.JsonHelper;

/**
 * Turns the raw body into an {@link ApiResponse} whose data has the given type. A code other than
 * 0 becomes an {@link ApiException} carrying the code, the msg and the data (a JSONObject when the
 * data is an object).
 */
public class ResponseConverter implements ObservableTransformer<String, ApiResponse<Object>> {
    private final Type dataType;

    public ResponseConverter(Type dataType) {
        this.dataType = dataType;
    }

    @Override
    public ObservableSource<ApiResponse<Object>> apply(Observable<String> upstream) {
        // A throw inside map becomes onError for the subscriber, so an ApiException or a parse
        // error ends the stream.
        return upstream.map(this::convert);
    }

    private ApiResponse<Object> convert(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        // Falls back to errno when code is absent; if neither key exists, getInt throws a
        // JSONException.
        int code = json.has("code") ? json.getInt("code") : json.getInt("errno");
        String msg = json.optString("msg");
        // isNull is true for a missing key and for JSON null, so both cases leave data null
        // instead of JSONObject.NULL.
        Object data = json.isNull("data") ? null : json.get("data");
        if (code != 0) {
            throw new ApiException(code, msg, data);
        }
        ApiResponse<Object> response = new ApiResponse<>();
        response.code = code;
        response.msg = msg;
        // Turns the org.json value back into text so Gson can bind it to dataType; null data skips
        // parsing.
        response.data = data == null ? null : JsonHelper.getInstance().fromJson(data.toString(), dataType);
        return response;
    }
}
