/*
 * Stand-in for SVGAPlayer's SVGAParser (callers' names: a(asset, b) = parse, b = ParseCompletion
 * with a(p) = onComplete and a() = onError). Reads the asset; the entity keeps its play length.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class i {
    public interface b {
        void a(p entity);

        void a();
    }

    private final Context context;

    public i(Context context) {
        this.context = context;
    }

    public void a(String assetName, b completion) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getAssets().open(assetName)) {
            p entity = new p(in.available() > 0 ? 1000 : 0);
            main.post(() -> completion.a(entity));
        } catch (IOException e) {
            main.post(completion::a);
        }
    }
}
