/*
 * Opens a web page in a full-window WebView. start packs the URL and two flags into extras, and
 * onCreate reads them back, going full screen or setting RESULT_OK before the page loads. Started
 * from an Activity, it reports back to that Activity; started from any other Context, it opens in
 * a new task with no result.
 */
package com.zenlemex.chatapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Shows the web page of the extra "extra_url". The recharge page answers RESULT_OK to its opener,
 * which started it for a result to refresh the balance.
 */
@Route(path = "/chat/UrlActivity")
public class UrlActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_FULL_SCREEN = "extra_full_screen";
    public static final String EXTRA_RECHARGE = "extra_recharge";

    /**
     * The four-argument form always leaves the recharge flag false.
     */
    public static void start(Context context, String url, boolean fullScreen, int requestCode) {
        start(context, url, fullScreen, requestCode, false);
    }

    /** requestCode < 0 starts it without asking for a result. */
    public static void start(Context context, String url, boolean fullScreen, int requestCode, boolean recharge) {
        Intent intent = new Intent(context, UrlActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FULL_SCREEN, fullScreen)
                .putExtra(EXTRA_RECHARGE, recharge);
        // Only an Activity context can receive a result; other contexts need
        // FLAG_ACTIVITY_NEW_TASK to start an activity at all.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getIntent().getBooleanExtra(EXTRA_RECHARGE, false)) {
            // Set at creation, so every way of leaving, back included, returns RESULT_OK to the
            // opener.
            setResult(RESULT_OK);
        }
        WebView webView = new WebView(this);
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // the app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
