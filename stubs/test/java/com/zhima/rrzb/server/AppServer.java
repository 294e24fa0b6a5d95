package com.zhima.rrzb.server;

import com.gj.basemodule.api.ApiUrls;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the app's backend server (REST and WebSocket): a loopback server on okhttp's
 * MockWebServer at 127.0.0.1 on a free port. Its areas ({@link ServerArea}) keep the state that
 * requests change, seeded from stubs/test/resources/server/, and answer from it in the app's shape
 * {code, msg, data}. A route may also answer with
 * {@code new MockResponse().withWebSocketUpgrade(listener)} to take a WebSocket. A path nobody
 * serves answers HTTP 404.
 */
public final class AppServer {
    /** Answers one request to a path. */
    public interface Route {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    private static final Gson GSON = new Gson();
    /** Kept so that its level holds: MockWebServer logs every request at INFO. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<Class<?>, ServerArea> areas = new HashMap<>();
    private final Map<String, MockResponse> failures = new HashMap<>();

    /** Installs every area, starts on a free port and points the app's base URL at it. */
    public static AppServer start() throws Exception {
        LOG.setLevel(Level.WARNING);
        AppServer appServer = new AppServer();
        for (Class<? extends ServerArea> type : areaTypes()) {
            appServer.areas.put(type, type.getDeclaredConstructor().newInstance());
        }
        // all areas exist before any installs, so an area may keep another one to read at request time
        for (ServerArea area : appServer.areas.values()) {
            area.install(appServer);
        }
        appServer.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return appServer.answer(request);
            }
        });
        appServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = appServer.server.url("/").toString();
        ApiUrls.setBaseUrl(url.substring(0, url.length() - 1));
        return appServer;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Serves a path (without query) with the route. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    @SuppressWarnings("unchecked")
    public <T extends ServerArea> T area(Class<T> type) {
        return (T) areas.get(type);
    }

    /** An area's seed: stubs/test/resources/server/{name}.json read into the type. */
    public <T> T seed(String name, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(
                AppServer.class.getResourceAsStream("/server/" + name + ".json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    /** The next call to the path fails with this error, as the server does on a fault. */
    public synchronized void failNext(String path, int code, String msg, Object data) {
        failures.put(path, error(code, msg, data));
    }

    /** Success in the app's shape. */
    public static MockResponse ok(Object data) {
        return reply(0, "", data);
    }

    /** Success in the app's shape, with a msg. */
    public static MockResponse ok(String msg, Object data) {
        return reply(0, msg, data);
    }

    /** An error in the app's shape. */
    public static MockResponse error(int code, String msg, Object data) {
        return reply(code, msg, data);
    }

    /** The signed-in user the app sends the request as (ApiClient's uid header). */
    public static String caller(RecordedRequest request) {
        return request.getHeader("uid");
    }

    /** The request's JSON body read into the type. */
    public static <T> T body(RecordedRequest request, Class<T> type) {
        return GSON.fromJson(request.getBody().readUtf8(), type);
    }

    private static MockResponse reply(int code, String msg, Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(GSON.toJson(body));
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        MockResponse failure = failures.remove(path);
        if (failure != null) {
            return failure;
        }
        Route route = routes.get(path);
        if (route == null) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return route.answer(request);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    /** The classes of this package that implement ServerArea. */
    private static TreeSet<Class<? extends ServerArea>> areaTypes() throws Exception {
        TreeSet<Class<? extends ServerArea>> types = new TreeSet<>((a, b) -> a.getName().compareTo(b.getName()));
        String pkg = AppServer.class.getPackage().getName();
        URL dir = AppServer.class.getClassLoader().getResource(pkg.replace('.', '/'));
        for (String file : new File(dir.toURI()).list()) {
            if (file.endsWith(".class") && !file.contains("$")) {
                Class<?> type = Class.forName(pkg + "." + file.substring(0, file.length() - 6),
                        true, AppServer.class.getClassLoader());
                if (ServerArea.class.isAssignableFrom(type) && !type.isInterface()) {
                    types.add(type.asSubclass(ServerArea.class));
                }
            }
        }
        return types;
    }
}
