/*
 * The same lifecycle shape as BaseKotlinFragment, with different hook names, and every hook
 * optional except the layout. mActivity is set in onAttach and mRootView in onCreateView, both
 * before the hooks run; unlike the Kotlin base, both are plain fields and stay null before those
 * callbacks.
 */
package com.gj.basemodule.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's presenter-driven fragments. Once the view exists it calls initMembers,
 * initWidgets, setEventsListeners and initData in that order.
 */
public abstract class BaseMvpFragment extends Fragment {

    protected View mRootView;
    protected Activity mActivity;

    @LayoutRes
    protected abstract int getLayoutRes();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireActivity throws IllegalStateException when there is no host activity.
        mActivity = requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the view itself; the container
        // still supplies layout params.
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMembers();
        initWidgets();
        setEventsListeners();
        // This runs again whenever the view is recreated, for example on return from the back
        // stack. savedInstanceState is null on a first creation.
        initData(savedInstanceState);
    }

    protected void initMembers() {
    }

    protected void initWidgets() {
    }

    protected void setEventsListeners() {
    }

    protected void initData(@Nullable Bundle savedInstanceState) {
    }
}
