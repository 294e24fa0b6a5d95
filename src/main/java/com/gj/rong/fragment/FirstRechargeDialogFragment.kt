/*
 * Shows a full-width, transparent-backed dialog with a cover image, a recharge link, a close
 * button and an optional underlined task link. Callers build it through newInstance or
 * Factory.create, which put the image URL, the task flag and a dismiss listener into fields. Each
 * link opens a web page through ChatNormalService and then dismisses. Every dismissal is passed on
 * to the supplied listener.
 */
package com.gj.rong.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.calridex.audiochat.R
import com.gj.basemodule.common.WebConstants
import com.gj.basemodule.route.service.ChatNormalService
import com.gj.basemodule.image.ImageLoader
import tv.zenlemex.core.util.CommonUtils

/**
 * 首次充值弹窗。
 * - 任务入口（带下划线），点击跳转任务中心
 * - 充值入口，点击跳转充值页
 * - 关闭按钮
 */
class FirstRechargeDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(imageUrl: String, showTask: Boolean, listener: DialogInterface.OnDismissListener): FirstRechargeDialogFragment {
            return FirstRechargeDialogFragment().apply {
                this.imageUrl = imageUrl
                this.showTask = showTask
                this.onDismissListener = listener
            }
        }
    }

    /**
     * Lets Java callers write FirstRechargeDialogFragment.Factory.create(...) as a static call; it
     * only delegates to newInstance.
     */
    object Factory {
        @JvmStatic
        fun create(imageUrl: String, showTask: Boolean, listener: DialogInterface.OnDismissListener) =
            newInstance(imageUrl, showTask, listener)
    }

    private var imageUrl: String? = null
    /**
     * Defaults to true, so a fragment created without newInstance shows the task link.
     */
    private var showTask: Boolean = true
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_first_recharge, container)
        bindViews(rootView)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Width becomes the full screen width from the activity's display metrics, while height
        // keeps the window's current attribute value. The default window background is replaced
        // with a transparent one. Touches outside do not close the dialog.
        val outMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(outMetrics)
        dialog!!.window!!.setLayout(outMetrics.widthPixels, dialog!!.window!!.attributes.height)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(false)
    }

    private fun bindViews(rootView: View) {
        val tvTask = rootView.findViewById<TextView>(R.id.tvTask)
        if (showTask) {
            val text = CommonUtils.getString(R.string.first_recharge_task)
            val spannableString = SpannableString(text)
            // The underline covers the whole string, from 0 to its length; EXCLUSIVE_EXCLUSIVE
            // keeps text later inserted at either edge from being underlined.
            spannableString.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTask.text = spannableString
            tvTask.setOnClickListener {
                val task = WebConstants.getFullWebMDomain(WebConstants.GET_TASK_CENTER_URL)
                ARouter.getInstance().navigation(ChatNormalService::class.java).openWebPage(activity, task, false)
                dismiss()
            }
            tvTask.visibility = View.VISIBLE
        } else {
            tvTask.visibility = View.GONE
        }

        val tvRecharge = rootView.findViewById<TextView>(R.id.tvRecharge)
        tvRecharge.setOnClickListener {
            val url = WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL)
            ARouter.getInstance().navigation(ChatNormalService::class.java).openWebPage(activity, url, true)
            dismiss()
        }

        val ivClose = rootView.findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener { dismiss() }

        val ivCover = rootView.findViewById<ImageView>(R.id.ivCover)
        // A null imageUrl is passed to the loader as an empty string.
        ImageLoader.getInstance().builder().load(imageUrl ?: "").into(rootView.context, ivCover)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal for the task, recharge and close buttons alike, so the
        // caller learns of each of these close paths in one place.
        onDismissListener?.onDismiss(dialog)
    }
}
