/*
 * Stand-in for SVGAPlayer's SVGAParser. Reads the asset; the entity keeps its play length.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity entity);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void parse(String assetName, ParseCompletion completion) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getAssets().open(assetName)) {
            SVGAVideoEntity entity = new SVGAVideoEntity(in.available() > 0 ? 1000 : 0);
            main.post(() -> completion.onComplete(entity));
        } catch (IOException e) {
            main.post(completion::onError);
        }
    }
}
