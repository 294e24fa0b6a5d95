/*
 * onCreate sets the layout from getLayoutId before any hook runs, so the hooks can find views.
 * initData runs last and receives the saved state, which is null on a first start.
 */
package com.gj.basemodule.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: sets the layout, then calls setupFragment, initListeners and
 * initData in that order.
 */
public abstract class BaseMFragmentActivity extends AppCompatActivity {
    /** The request code of a web page (UrlActivity) opened for a result. */
    public static final int REQUEST_CODE_URL = 0x100;

    /**
     * A subclass that overrides onCreate has to call super, or the layout and none of the hooks
     * are set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupFragment();
        initListeners();
        initData(savedInstanceState);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /** Puts the activity's fragments in place. */
    protected void setupFragment() {
    }

    protected void initListeners() {
    }

    protected abstract void initData(@Nullable Bundle savedInstanceState);
}
