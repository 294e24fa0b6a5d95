/*
 * Stand-in for ARouter (com.alibaba:arouter-api). The real library finds its route tables by
 * scanning the app's dex files, which do not exist under Robolectric. This one reads the @Route
 * paths of the activities that the app's manifest declares, and builds providers from their class.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();

    private final Map<String, Class<?>> routes = new HashMap<>();
    private final Map<Class<?>, Object> providers = new HashMap<>();
    private Context context;

    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** Reads the routes of the app's declared activities. */
    public static synchronized void init(Application application) {
        INSTANCE.context = application;
        INSTANCE.routes.clear();
        INSTANCE.providers.clear();
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                Class<?> type = Class.forName(activity.name);
                Route route = type.getAnnotation(Route.class);
                if (route != null) {
                    INSTANCE.routes.put(route.path(), type);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e(TAG, "init", e);
        }
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** Starts the activity behind the postcard's path; null when no activity has that path. */
    public Object navigation(Context from, Postcard postcard) {
        Class<?> target = routes.get(postcard.getPath());
        if (target == null) {
            Log.w(TAG, "There is no route for " + postcard.getPath());
            return null;
        }
        Context starter = from != null ? from : context;
        Intent intent = new Intent(starter, target).putExtras(postcard.getExtras());
        if (!(starter instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(intent);
        return null;
    }

    /** One instance per provider class, initialised with the application context. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<? extends T> service) {
        Object provider = providers.get(service);
        if (provider == null) {
            try {
                provider = service.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "navigation " + service, e);
                return null;
            }
            if (provider instanceof IProvider) {
                ((IProvider) provider).init(context);
            }
            providers.put(service, provider);
        }
        return (T) provider;
    }
}
