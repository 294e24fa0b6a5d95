/*
 * One shared loader runs downloads on a pool of two threads and posts each result back to the main
 * thread through a Handler. Each view is tagged with the URL it asked for last, and a finished
 * load is applied only while that tag still matches, so a reused view never shows an older image.
 * Nothing is cached, so every call downloads again.
 */
package com.gj.basemodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from its URL into an ImageView off the main thread: the placeholder shows while
 * it loads, the error image when the URL is empty or the image cannot be had.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, final ImageView view, final String url,
                          @DrawableRes int placeholder, @DrawableRes final int error) {
        // A null or empty URL shows the error image at once and starts no download.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(error);
            return;
        }
        view.setImageResource(placeholder);
        // The later check compares against this tag; a second call on the same view overwrites it.
        view.setTag(com.gj.rong.R.id.tag_image_url, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The network read happens here, on a pool thread, because Android rejects network
                // access on the main thread.
                final Bitmap bitmap = fetch(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been bound to another URL meanwhile.
                        if (!url.equals(view.getTag(com.gj.rong.R.id.tag_image_url))) {
                            return;
                        }
                        // A null bitmap means the read failed or the bytes did not decode, so the
                        // error image is shown.
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else {
                            view.setImageResource(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * A load without placeholder. Without a view (a preload) there is nothing to show: the
     * loader keeps no cache.
     */
    public void loadImage(Context context, final ImageView view, final String url) {
        if (view != null) {
            loadImage(context, view, url, 0, 0);
        }
    }

    /** A load set up step by step: builder().placeholder(..).error(..).load(url).into(ctx, view). */
    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        private int placeholder;
        private int error;
        private String url;

        public Builder placeholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder error(@DrawableRes int error) {
            this.error = error;
            return this;
        }

        public Builder load(String url) {
            this.url = url;
            return this;
        }

        /**
         * Passes on whatever was set; a field that was never set stays 0.
         */
        public void into(Context context, ImageView view) {
            loadImage(context, view, url, placeholder, error);
        }
    }

    private static Bitmap fetch(String url) {
        // decodeStream returns null for bytes it cannot decode, and an IOException from the
        // connection also ends in null.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
