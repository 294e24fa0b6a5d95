/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gj.resource.loader.DefaultResourceFetcher;
import com.gj.resource.loader.DefaultResourceParser;
import com.gj.resource.loader.ResourceFetcher;
import com.gj.resource.loader.ResourceParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches and parses an effect off the main thread and reports the result on it. */
public class EffectLoader {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ResourceFetcher fetcher = DefaultResourceFetcher.getInstance();
    private ResourceParser parser = new DefaultResourceParser();

    private EffectLoader() {
    }

    public static EffectLoader with(Context context) {
        return new EffectLoader();
    }

    public EffectLoader setFetcher(ResourceFetcher fetcher) {
        this.fetcher = fetcher;
        return this;
    }

    public EffectLoader setParser(ResourceParser parser) {
        this.parser = parser;
        return this;
    }

    public void load(final String url, Object options, final OnEffectLoadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final EffectComposition composition = parser.parse(url, fetcher.fetch(url));
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadComplete(composition);
                    }
                });
            }
        });
    }
}
