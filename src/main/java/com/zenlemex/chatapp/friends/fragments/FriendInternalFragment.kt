/*
 * Shows a paged list of users for one business tab and lets the viewer open a profile, say hello
 * or play a user's voice clip. A pull-to-refresh resets the page to 0 and asks the presenter to
 * load. The presenter answers through the view methods here: showFriends replaces or appends rows,
 * skipping uids already shown, and turns load-more on or off. One PlayManager is shared by all
 * rows, stopped in onStop and released in onDestroy. The prompt dialogs share the dialog field,
 * and finishRefreshDelayed stops the spinners and tells the host callback 1.5 s later.
 */
package com.zenlemex.chatapp.friends.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.lormedex.calridex.common.player.PlayManager
import com.lormedex.calridex.common.player.PlayManagerFactory
import com.lormedex.calridex.common.player.listener.SimplePlayListener
import com.lormedex.calridex.event.RewardShowEvent
import com.gj.basemodule.base.BaseMFragmentActivity
import com.gj.basemodule.base.BaseMvpFragment
import com.gj.basemodule.common.AppConfig
import com.gj.basemodule.common.OperationHelper
import com.gj.basemodule.common.WebConstants
import com.gj.basemodule.ui.dialog.CommonDialog
import com.gj.rong.fragment.FirstRechargeDialogFragment
import com.zenlemex.chatapp.activity.UrlActivity
import com.zenlemex.chatapp.filter.FilterSettings
import com.zenlemex.chatapp.friends.FriendsContract
import com.zenlemex.chatapp.friends.FriendsPresenter
import com.zenlemex.chatapp.friends.RefreshCallback
import com.zenlemex.chatapp.friends.model.FriendsUserBean
import com.zenlemex.chatapp.friends.model.PickupResult
import com.zenlemex.chatapp.friends.otheruser.activity.OtherInfoActivity
import com.zenlemex.chatapp.friends.viewbinder.FriendsListAdapter
import com.zenlemex.chatapp.mine.edituser.ui.EditUserInfoActivity
import com.zenlemex.chatapp.model.RewardShowBean
import com.zenlemex.login.model.MFConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.analytics.MobclickAgent
import com.zhima.rrzb.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.HashSet
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.layout_internal_friend.*

import org.greenrobot.eventbus.EventBus

import tv.zenlemex.core.log.Logger
import tv.zenlemex.core.util.CommonUtils

/**
 * 业务 Tab 对应的用户列表页面
 */
class FriendInternalFragment(
    private val callback: RefreshCallback?,
    private val tabId: Int
) : BaseMvpFragment(), FriendsContract.IView {

    /**
     * No-arg form passes a null callback and tab 0, so initData will not start a refresh on its
     * own.
     */
    constructor() : this(null, 0)

    /**
     * Compares the five cached filter values with the FilterSettings singleton and, only when one
     * differs, stores the new values and starts a refresh through the OnRefreshListener. The cache
     * starts at false and zeros, so the first call refreshes unless every setting is still at
     * those values. runCatching swallows any exception thrown here.
     */
    fun refreshOnSettingsChange() {
        runCatching {
            val setting = FilterSettings.getInstance()
            val changed =
                cachedFilterType != setting.filterType ||
                        cachedFilterMode != setting.filterMode ||
                        cachedFilterEnabled != setting.filterEnabled ||
                        cachedFilterMin != setting.filterMin ||
                        cachedFilterMax != setting.filterMax

            if (changed) {
                cachedFilterType = setting.filterType
                cachedFilterMode = setting.filterMode
                cachedFilterEnabled = setting.filterEnabled
                cachedFilterMin = setting.filterMin
                cachedFilterMax = setting.filterMax
                refreshLayout.autoRefresh() // 触发 onRefresh()
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Created in initMembers, which runs before setEventsListeners attaches its listener; one
     * instance serves every row.
     */
    private lateinit var playManager: PlayManager
    private var adapter: FriendsListAdapter? = null

    /**
     * Index of the last page requested; refresh sets it to 0 and each load-more adds one.
     */
    private var page: Int = 0
    private var presenter: FriendsContract.IPresenter? = null
    private var dialog: CommonDialog? = null
    private var firstRechargeDialog: FirstRechargeDialogFragment? = null

    private var firstLoad: Boolean = false

    /**
     * Filter values as of the last refresh started by refreshOnSettingsChange, used only to detect
     * a change.
     */
    private var cachedFilterEnabled = false
    private var cachedFilterType = 0
    private var cachedFilterMode = 0
    private var cachedFilterMin = 0
    private var cachedFilterMax = 0

    // 防止分页重复收录已展示的用户
    private val loadedUserIds = HashSet<String>()

    /**
     * initMembers builds FriendsPresenter with this view and keeps no reference to it, so in this
     * class the presenter field is set only here.
     */
    override fun setPresenter(presenter: FriendsContract.IPresenter?) {
        this.presenter = presenter
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_internal_friend
    }

    override fun initMembers() {
        playManager = PlayManagerFactory.create(mActivity.applicationContext)
        FriendsPresenter(this)
    }

    override fun initWidgets() {
        // Null when the fragment has no activity; the rest of the class uses safe calls on
        // adapter, except the !! in showFriends.
        adapter = activity?.let { FriendsListAdapter(it, tabId) }
        recyclerView = mRootView.findViewById<RecyclerView>(R.id.recyclerViewUser)
        refreshLayout = mRootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        with(this.recyclerView) {
            layoutManager = LinearLayoutManager(this@FriendInternalFragment.context)
            adapter = this@FriendInternalFragment.adapter
            // Rows change in place when greet or voice state updates, so animations are turned off
            // to avoid flicker.
            disableItemAnimations(this)
        }
    }

    override fun setEventsListeners() {
        this.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Resetting page to 0 makes showFriends replace the list and rebuild loadedUserIds.
            // setLoadmoreFinished(false) lets load-more run again after an empty batch had turned
            // it off.
            override fun onRefresh(layout: RefreshLayout) {
                // Refresh.发送刷新数据事件
                page = 0
                presenter?.loadFriends(page, tabId)
                // 通知回调刷新开始
                callback?.onRefreshStart()
                this@FriendInternalFragment.refreshLayout.setLoadmoreFinished(false) // 重置上拉加载状态
            }
        })

        adapter?.setOnUserClickListener(object : FriendsListAdapter.OnUserClickListener {
            override fun onItemClick(userBean: FriendsUserBean) {
                OtherInfoActivity.start(context, userBean.uid)
            }

            override fun onSayHelloClick(userBean: FriendsUserBean) {
                // Sends a single uid; onPickupSuccess later marks the row as greeted.
                OperationHelper.build().onEvent("ClickSocialTab_SayHelloButton")
                presenter?.sayHello(arrayOf(userBean.uid))
            }
        })

        // On completion only the animation is stopped; on error a toast is shown and the animation
        // is left alone.
        playManager.setListener(object : SimplePlayListener() {
            override fun onComplete() {
                adapter?.stopVoiceAnimation()
            }

            override fun onError(e: Exception) {
                CommonUtils.showToast(R.string.record_play_fail)
            }
        })

        // 绑定 adapter 声音按钮事件
        adapter?.setOnVoiceClickListener(object : FriendsListAdapter.OnVoiceClickListener {
            // The animation is always stopped first. Tapping the same row while it plays stops
            // playback; any other tap plays that row's audioUrl. Example: tap row 3 and it plays
            // with lastPlayedPosition 3. Tap row 3 again during playback and it stops. Tap row 5
            // and row 5 plays.
            override fun onVoiceClick(bean: FriendsUserBean, position: Int) {
                adapter?.stopVoiceAnimation()
                if (lastPlayedPosition == position && playManager.isPlaying()) {
                    playManager.stop()
                } else {
                    playManager.play(bean.audioUrl)
                    adapter?.startVoiceAnimation()
                }
                lastPlayedPosition = position
            }

            override fun onItemSelected(position: Int) {
            }

            override fun onItemShown(bean: FriendsUserBean) {
            }

            override fun onItemHidden(bean: FriendsUserBean) {
            }

        })
    }

    /**
     * Starts at NO_POSITION (-1), so the first tap never counts as a repeat.
     */
    private var lastPlayedPosition: Int = RecyclerView.NO_POSITION

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // Only fragments built with a callback load right away; others wait for a pull or
        // refreshOnSettingsChange.
        if (callback != null) {
            refreshLayout.autoRefresh()
        }
    }

    override fun getBaseActivity(): BaseMFragmentActivity {
        return activity as BaseMFragmentActivity
    }

    /**
     * Called for every page result. It first ends both spinners, then merges the data, updates
     * load-more and shows or hides the empty view.
     */
    override fun showFriends(page: Int, success: Boolean, data: MutableList<FriendsUserBean>, msg: String?) {
        finishRefreshDelayed()
        // Captured before duplicates are removed, so load-more follows the size of the server
        // batch. Example: page 2 returns 10 uids that are all already shown; nothing is added, but
        // loadCount is 10 and load-more stays on.
        val loadCount = data.size
        if (success) {
            if (page > 0) {
                // Walks backwards so removeAt does not shift the indices still to visit. A uid
                // repeated inside the same batch keeps its last copy, because that copy is seen
                // first.
                for (index in data.size - 1 downTo 0) {
                    val bean = data[index]
                    if (loadedUserIds.contains(bean.uid)) {
                        data.removeAt(index)
                        continue
                    }
                    loadedUserIds.add(bean.uid)
                }
                adapter?.addData(data)
            } else {
                if (firstLoad) {
                    firstLoad = false
                }
                // A page-0 result replaces the whole list, so the set of shown uids is rebuilt
                // from this batch alone.
                loadedUserIds.clear()
                data.forEach { loadedUserIds.add(it.uid) }
                adapter?.setData(data)
            }
        } else {
            if (adapter!!.getItemCount() > 1) {// 显示一条提示消息
                CommonUtils.showToast(msg)
            } else {
                CommonUtils.showToast(msg)
            }
        }

        // Uses the batch size whether or not the request succeeded. An empty batch turns load-more
        // off until the next refresh or load-more call turns it back on.
        if (loadCount <= 0) {
            refreshLayout.setLoadmoreFinished(true)
        } else {
            // The listener is replaced after each non-empty batch. It increments the page field
            // and requests that page.
            refreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
                override fun onLoadmore(layout: RefreshLayout) {
                    // Refresh.加载更多 (the field, not showFriends' parameter of the same name)
                    this@FriendInternalFragment.page++
                    presenter?.loadFriends(this@FriendInternalFragment.page, tabId)
                    // 通知回调刷新开始
                    callback?.onRefreshStart()
                    this@FriendInternalFragment.refreshLayout.setLoadmoreFinished(false) // 重置上拉加载状态
                }
            })
        }

        // With no rows, the empty view shows the desc of the business tab whose id equals tabId.
        // If no tab matches, the text is left as it was.
        if (adapter != null && adapter!!.getItemCount() == 0) {
            if (rlEmptyContainer != null) {
                rlEmptyContainer.visibility = View.VISIBLE
            }
            val tabs = MFConfig.getInstance().businessTabs
            for (tab in tabs) {
                if (tab.id == tabId) {
                    if (tvEmptyContent != null) {
                        tvEmptyContent.setText(tab.desc)
                    }
                    break
                }
            }
        } else {
            if (rlEmptyContainer != null) {
                rlEmptyContainer.visibility = View.INVISIBLE
            }
        }
    }

    override fun showRequestError(code: Int, msg: String?) {
        CommonUtils.showToast(msg)
    }

    /**
     * All prompt dialogs share the dialog field, so a dialog still showing is dismissed before the
     * new one replaces it. The spinners are stopped first because the request ends with this
     * prompt instead of data.
     */
    override fun showAvatarAuditDialog() {
        finishRefreshDelayed()
        val context = context
        if (context != null) {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            dialog = CommonDialog.CommonDialogBuilder(context)
                .setMessage(getString(R.string.audit_avatar_before_operate))
                .setNegativeText(R.string.give_up)
                .setPositiveText(R.string.upload_now)
                .setPositiveListener(View.OnClickListener { EditUserInfoActivity.start(mActivity, 1) })
                .build()
            dialog!!.setOnDismissListener { }
            dialog!!.show()
        }
    }

    override fun showNoBalanceDialog(url: String) {
        finishRefreshDelayed()
        val context = context
        if (context != null) {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            // The underline span covers the whole no-jump string and is used only as extra text in
            // the non-check-mode dialog.
            val noJump = CommonUtils.getString(R.string.no_jump)
            val underlinedNoJump = SpannableString(noJump)
            val span = UnderlineSpan()
            underlinedNoJump.setSpan(span, 0, noJump.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // In check mode the recharge button has an empty listener, so it only closes the
            // dialog (if CommonDialog does so). Otherwise the negative button opens the task
            // centre page and the positive button opens the url passed in.
            dialog =
                if (AppConfig.getInstance()
                        .isCheckMode
                ) {
                    CommonDialog.CommonDialogBuilder(mActivity)
                        .setMessage(R.string.no_balance_audit)
                        .setTitle(R.string.call_no_balance_title)
                        .setNegativeText(R.string.cancel)
                        .setPositiveText(R.string.recharge)
                        .setPositiveListener(View.OnClickListener { })
                        .build()
                } else {
                    CommonDialog.CommonDialogBuilder(context)
                        .setTitle(getString(R.string.no_balance))
                        .setMessage(getString(R.string.no_balance_to_recharge_task_tip))
                        .setExtraText(underlinedNoJump)
                        .setNegativeText(R.string.go_task)
                        .setPositiveText(R.string.recharge)
                        .setNegativeListener(
                            object : View.OnClickListener {
                                public override fun onClick(view: View) {
                                    Logger.debug("mmm", "做任务")
                                    val url = WebConstants.getFullWebMDomain(WebConstants.GET_TASK_CENTER_URL)
                                    UrlActivity.start(
                                        mActivity, url, false,
                                        BaseMFragmentActivity.REQUEST_CODE_URL
                                    )
                                }
                            })
                        .setPositiveListener(
                            object : View.OnClickListener {
                                public override fun onClick(view: View) {
                                    val context = getContext()
                                    if (context != null) {
                                        // Unlike the task-centre button, this call passes an extra
                                        // true flag and uses the fragment's current context,
                                        // skipping the call if it is detached.
                                        UrlActivity.start(
                                            context, url, false,
                                            BaseMFragmentActivity.REQUEST_CODE_URL, true
                                        )
                                    }
                                }
                            })
                        .build()
                }
            dialog!!.setOnDismissListener { }
            dialog!!.show()
        }
    }

    override fun showEditProfileDialog(msg: String) {
        finishRefreshDelayed()
        val context = context
        if (context != null) {
            if (dialog != null) {
                if (dialog!!.isShowing()) {
                    dialog!!.dismiss()
                }
            }
            // Same flow as the avatar-audit dialog, but with the server message and an analytics
            // event before opening the profile editor.
            dialog = CommonDialog.CommonDialogBuilder(context)
                .setMessage(msg)
                .setNegativeText(R.string.give_up)
                .setPositiveText(R.string.upload_now)
                .setPositiveListener(
                    object : View.OnClickListener {
                        public override fun onClick(view: View) {
                            MobclickAgent.onEvent(CommonUtils.getApplicationContext(), "editInpersonalPage")
                            EditUserInfoActivity.start(mActivity, 1)
                        }
                    })
                .build()
            dialog!!.setOnDismissListener { }
            dialog!!.show()
        }
    }

    // 首冲弹框回调
    override fun showFirstRechargeDialog(img: String) {
        // Only one first-recharge dialog at a time. The dismiss listener clears the field so a
        // later call can show it again. While one is showing, further calls are ignored.
        if (firstRechargeDialog == null) {
            firstRechargeDialog = FirstRechargeDialogFragment.newInstance(
                img, !AppConfig.getInstance().isCheckMode,
                DialogInterface.OnDismissListener {
                    firstRechargeDialog = null
                }
            )
            firstRechargeDialog!!.show(childFragmentManager, "firstRechargeDialog")
        }
    }

    override fun showTaskReward(id: String) {
        val model = RewardShowBean()
        model.taskIds = id
        // Posts to the default EventBus with the true flag; the task ids are passed through as
        // received.
        EventBus.getDefault().post(RewardShowEvent(model, true))
    }

    override fun onPickupSuccess(ids: Array<String>, message: List<PickupResult.MessageBean>, time: Long) {
        if (adapter != null) {
            // Both adapter updates receive the same uid array from the greet response; message and
            // time are not used here.
            adapter!!.markGreeted(ids)
        }
        if (adapter != null) {
            adapter!!.updateGreetState(ids)
        }
    }

    public override fun onStop() {
        super.onStop()
        // 页面前后台切换需要中断
        stopAudio()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Released here rather than in onStop, because onStop only stops playback and the fragment
        // may return.
        playManager.release()
    }

    /**
     * Public so a host can silence playback; it stops the player and the row animation together.
     */
    fun stopAudio() {
        playManager.stop()
        if (adapter != null) {
            adapter!!.stopVoiceAnimation()
        }
    }

    // 关闭列表项动画
    private fun disableItemAnimations(view: RecyclerView?) {
        // The durations are set before the cast, so they still apply when the cast fails. A null
        // or non-Simple animator makes the cast throw, and the exception is only printed.
        if (view == null) return
        try {
            view.itemAnimator?.addDuration = 0
            view.itemAnimator?.changeDuration = 0
            view.itemAnimator?.moveDuration = 0
            view.itemAnimator?.removeDuration = 0
            (view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both spinners end at once, but the host callback hears onRefreshFinish only 1500 ms later,
     * on the main thread. AutoDispose drops the timer at ON_DESTROY so the callback is not reached
     * after destruction. Each call starts its own timer, so two quick calls give two
     * onRefreshFinish calls.
     */
    private fun finishRefreshDelayed() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadmore()
        Observable
            .timer(1500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            // 在销毁前取消订阅
            .`as`(AutoDispose.autoDisposable<Long>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long) {
                    callback?.onRefreshFinish()
                }
            })
    }
}
