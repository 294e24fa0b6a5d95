/*
 * Subclasses give only a layout id and override the empty hooks they need. mActivity is set in
 * onAttach and mRootView in onCreateView, so both are ready when the hooks run; reading either one
 * earlier throws, as lateinit does. handler posts work to the main thread.
 */
package com.gj.basemodule.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's Kotlin fragments. Once the view exists it calls initPresenterAndListener,
 * initViews, bindListeners and onFragmentShow in that order. Hiding and showing the fragment
 * calls onHide and onShow, becoming visible to the user in a pager calls onVisible.
 */
abstract class BaseKotlinFragment : Fragment() {

    protected lateinit var mRootView: View
    protected lateinit var mActivity: FragmentActivity
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected val handler = Handler(Looper.getMainLooper())

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // requireActivity throws IllegalStateException when there is no host activity.
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the container adds the view itself; passing the container
        // still gives the root its layout params.
        mRootView = inflater.inflate(getLayoutResId(), container, false)
        return mRootView
    }

    /**
     * This runs each time the view is created again, for example when the fragment returns from
     * the back stack, so the hooks run again too.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenterAndListener()
        initViews()
        bindListeners()
        // savedInstanceState is null on a first creation.
        onFragmentShow(savedInstanceState)
    }

    protected open fun initPresenterAndListener() {}

    protected open fun initViews() {}

    protected open fun bindListeners() {}

    protected open fun onFragmentShow(savedInstanceState: Bundle?) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This runs only for hide and show transactions, not for the first add, so onShow does not
        // run when the fragment first appears.
        if (hidden) onHide() else onShow()
    }

    /**
     * Older pager adapters call this, possibly before the view exists, so onVisible must not
     * assume mRootView is set. Only true triggers a hook; nothing is called when the fragment
     * stops being visible.
     */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) onVisible()
    }

    protected open fun onShow() {}

    protected open fun onHide() {}

    protected open fun onVisible() {}
}
