/*
 * Gives Html.fromHtml an empty square for each image tag and fills it in later. The URL is fetched
 * and decoded off the main thread, and the bitmap is attached on the main thread. A failed fetch
 * or decode leaves the square empty.
 */
package com.gj.rong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The images of an HTML text: a square of the given size that shows the image once it is loaded
 * off the main thread, then redraws the text view.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    /**
     * A single thread, so downloads run one at a time in the order they were asked for.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private final int size;

    public HtmlImageGetter(TextView textView, int size) {
        this.textView = textView;
        this.size = size;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Sized before any bitmap exists so the text leaves room for the square.
        drawable.setBounds(0, 0, size, size);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                // the square stays empty
            }
            final Bitmap loaded = bitmap;
            MAIN.post(() -> {
                if (loaded != null) {
                    // Level 1 holds the bitmap; at level 0 no item matches, so the square drew
                    // nothing until now.
                    drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), loaded));
                    drawable.setLevel(1);
                    drawable.setBounds(0, 0, size, size);
                    // Setting the same text again makes the view lay out and draw its spans anew.
                    textView.setText(textView.getText());
                }
            });
        });
        return drawable;
    }
}
