package com.gj.basemodule.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Base of the app's Kotlin fragments. Once the view exists it calls initPresenterAndListener,
 * initViews, bindListeners and onFragmentShow in that order.
 */
abstract class BaseKotlinFragment : Fragment() {

    protected lateinit var mRootView: View

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutResId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenterAndListener()
        initViews()
        bindListeners()
        onFragmentShow(savedInstanceState)
    }

    protected open fun initPresenterAndListener() {}

    protected open fun initViews() {}

    protected open fun bindListeners() {}

    protected open fun onFragmentShow(savedInstanceState: Bundle?) {}
}
