/*
 * Shows a two-column grid of video-date entries with pull-to-refresh and load-more, backed by a
 * VideoDateViewModel scoped to the host activity. Initial setup builds the adapter and an optional
 * full-width toggle row. The toggle row is a Boolean kept at the head of the shared items list.
 * Observers then rebuild the list on each data emission, patch the toggle row when the dating
 * state changes, stop the refresh spinners, and turn API error codes into a dialog. That dialog
 * leads to the screen that clears the error.
 */
package com.zenlemex.chatapp.match.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.gj.basemodule.common.AppConfig
import com.gj.basemodule.model.UserInfoConfig
import com.gj.basemodule.ui.dialog.CommonDialog
import com.zenlemex.chatapp.friends.model.VideoDateBean
import com.zenlemex.chatapp.match.VideoDateBinder
import com.zenlemex.chatapp.match.VideoDateSettingBinder
import com.zenlemex.chatapp.match.VideoDateViewModel
import com.zenlemex.chatapp.match.activity.VideoDateSettingActivity
import com.zenlemex.chatapp.mine.edituser.ui.EditUserInfoActivity
import com.zenlemex.chatapp.mine.setting.ChargeSettingActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhima.rrzb.R
import kotlinx.android.synthetic.main.fragment_video_date.*
import me.drakeet.multitype.MultiTypeAdapter
import tv.zenlemex.core.util.CommonUtils

class VideoDateFragment : com.gj.basemodule.base.BaseKotlinFragment() {

    /**
     * Reads straight from items, which setItems hands over, so edits to items show after a notify
     * call.
     */
    private lateinit var adapter: MultiTypeAdapter

    private lateinit var viewModel: VideoDateViewModel

    /**
     * Mirrors the current dating state. The same value is also stored as the toggle row's item,
     * and datingState uses it to find that row.
     */
    private var dating = false

    /**
     * Mixed list: an optional Boolean toggle row first, then VideoDateBean entries.
     */
    private var items = mutableListOf<Any>()

    /** The error dialog showing now; the next error code dismisses it before showing its own. */
    private var mDialog: CommonDialog? = null

    override fun initViews() {
        super.initViews()
        // Scoped to the activity, so every fragment in the same activity that asks this way gets
        // the same instance and its LiveData.
        viewModel = ViewModelProvider(requireActivity())[VideoDateViewModel::class.java]
        adapter = MultiTypeAdapter()
        // Asks for the opposite of the current state. The row redraws only when datingState emits,
        // not on the tap itself.
        // The items hold boxed Booleans: the binder is registered for java.lang.Boolean.
        adapter.register(Boolean::class.javaObjectType, VideoDateSettingBinder {
            viewModel.setDating(!dating)
        })
        adapter.register(VideoDateBean::class.java, VideoDateBinder())


        val gridLayoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(
            com.lormedex.calridex.ui.widget.recyclerview.HomeItemDecoration(
                gridLayoutManager,
                CommonUtils.dp2px(12f)
            )
        )
        recyclerView.adapter = adapter
        // Video date items take one column, everything else spans the full row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Looks up the view type registered for VideoDateBean on each call, so only those
                // rows take one of the two spans.
                val videoDateBeanType = adapter.typePool.firstIndexOf(VideoDateBean::class.java)
                return if (adapter.getItemViewType(position) == videoDateBeanType) {
                    1
                } else {
                    2
                }
            }

        }
        // A datingStatus of 1 counts as on; any other value counts as off.
        dating = UserInfoConfig.getInstance().datingStatus == 1
        if (AppConfig.getInstance().datingTab) {
            tvTitle.visibility = View.VISIBLE
        }
        // The toggle row is added only when sex is 2, so for other users the list holds just
        // entries.
        if (UserInfoConfig.getInstance().sex == 2) {
            items.add(dating)
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    override fun onFragmentShow(savedInstanceState: Bundle?) {
        super.onFragmentShow(savedInstanceState)
        // Triggers the refresh listener below, so data reloads from the first page each time the
        // fragment is shown.
        refreshLayout.autoRefresh()
    }

    override fun bindListeners() {
        super.bindListeners()
        viewModel.dataList().observe(this, Observer {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadmore()
            // The whole list is rebuilt from scratch on each emission, and the toggle row is put
            // back in front of the new data.
            items.clear()
            if (AppConfig.getInstance().datingTab) {
                tvTitle.visibility = View.VISIBLE
            }
            if (UserInfoConfig.getInstance().sex == 2) {
                items.add(dating)
            }
            // The empty view shows only for users with sex 1. For sex 2 the toggle row keeps the
            // list non-empty anyway.
            if (it.isNullOrEmpty() && UserInfoConfig.getInstance().sex == 1) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
            items.addAll(it)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        })

        viewModel.datingState().observe(this, Observer {
            // The search uses the old value before it is overwritten, because the row still holds
            // that old value. For example, with dating false and the row holding false, an
            // emission of true finds index 0 and replaces it with true. Searching after the
            // assignment would miss the row.
            val settingsRowIndex = items.indexOf(dating)
            dating = it
            // A result of -1 means no toggle row exists (sex other than 2), so nothing is redrawn.
            if (settingsRowIndex >= 0) {
                items[settingsRowIndex] = dating
                adapter.notifyItemChanged(settingsRowIndex)
            }
        })

        viewModel.errorCode().observe(this, Observer {
            showApiErrorDialog(it)
        })

        // Stops both spinners without touching the list, for loads that end without a dataList
        // emission.
        viewModel.refreshDone().observe(this, Observer {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadmore()
        })

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Passes true for pull-to-refresh and false for load-more below.
                viewModel.loadData(true)
            }
        })

        refreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                viewModel.loadData(false)
            }

        })
    }

    // Prompts for the requirement behind an API error code and opens the screen that fulfils it
    private fun showApiErrorDialog(code: Int) {
        var message = ""
        var button = ""
        // For a code not listed here, message and button keep their initial values, and the
        // positive tap below matches no branch.
        when (code) {
            50202 -> {
                message = getString(R.string.audit_avatar_before_operate1)
                button = getString(R.string.upload_now)
            }
            50213 -> {
                message = getString(R.string.open_video_call_before_operate)
                button = getString(R.string.go_open)
            }
            50214 -> {
                message = getString(R.string.real_auth_before_operate)
                button = getString(R.string.go_person_auth)
            }
            50215 -> {
                message = getString(R.string.video_pass_before_operate)
                button = getString(R.string.upload_now)
            }
        }
        // Skipped when the fragment has no context, so no dialog is built.
        context?.let {
            // Closes the previous dialog before the field is overwritten, so it is not left on
            // screen with no reference to it.
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog = CommonDialog.CommonDialogBuilder(it)
                .setMessage(message)
                .setNegativeText(R.string.give_up)
                .setPositiveText(button)
                .setCancelable(true).setCanceledOnTouchOutside(false)
                .setPositiveListener(View.OnClickListener {
                    // Each code opens the screen for its own requirement: profile editing, charge
                    // settings, real-name verification through the router, or video date settings.
                    when (code) {
                        50202 -> {
                            EditUserInfoActivity.start(mActivity)
                        }
                        50213 -> {
                            startActivity(Intent(context, ChargeSettingActivity::class.java))
                        }
                        50214 -> {
                            ARouter.getInstance().build("/chat/RealVerifyActivity")
                                .navigation()
                        }

                        50215 -> {
                            VideoDateSettingActivity.start(mActivity)
                        }

                    }
                })
                .build()
            mDialog!!.show()
        }

    }

    override fun getLayoutResId() = R.layout.fragment_video_date

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
