/*
 * Shares one Gson through an eagerly created singleton, since Gson is thread-safe. The Type
 * overload keeps generic parameters that a Class erases, so a List target needs a TypeToken's
 * Type.
 */
package tv.zenlemex.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The app's one Gson instance. */
public class JsonHelper {
    private static final JsonHelper INSTANCE = new JsonHelper();
    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
