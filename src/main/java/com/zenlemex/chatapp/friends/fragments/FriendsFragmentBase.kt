/*
 * Hosts a pager of FriendInternalFragment pages, one per business tab in MFConfig, and acts as the
 * FriendsView of a FriendsPresenter, turning its callbacks into dialogs, a banner, a location tip
 * and gift bubbles. Gifts arrive from MessageBus or enqueueGift, wait in a queue, and are shown
 * one per six-second tick while the resumed flag is true, moving between two containers so each
 * new bubble slides in as the old one leaves. EventBus events refresh data, rebuild tabs and drive
 * a chain of dialogs that each post OnSerialDialogDismissEvent when done. reloadTabs dereferences
 * internalListener and tabIndicator with !!, so initPresenterAndListener and initViews must both
 * have run before it.
 */
package com.zenlemex.chatapp.friends.fragments

import android.Manifest
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.PermissionChecker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager

import com.lormedex.calridex.event.RewardShowEvent
import com.lormedex.calridex.home.model.BannerBean
import com.lormedex.calridex.ui.widget.banner.BannerView
import com.gj.basemodule.base.BaseKotlinFragment
import com.gj.basemodule.base.BaseMFragmentActivity
import com.gj.basemodule.common.AppConfig
import com.gj.basemodule.common.OperationHelper
import com.gj.basemodule.common.WebConstants
import com.gj.basemodule.image.ImageLoader
import com.gj.basemodule.model.UserInfoConfig
import com.gj.basemodule.ui.dialog.CommonDialog
import com.gj.basemodule.ui.widget.NormalButton
import com.gj.basemodule.utils.LocationUtils
import com.gj.rong.event.PickupCompleteEvent
import com.gj.rong.fragment.FirstRechargeDialogFragment
import com.zenlemex.chatapp.activity.ChatWelcomeActivity
import com.zenlemex.chatapp.activity.FriendFilterActivity
import com.zenlemex.chatapp.activity.UrlActivity
import com.zenlemex.chatapp.common.PermissionDialogHelper
import com.zenlemex.chatapp.common.RecommendPopupConfig
import com.zenlemex.chatapp.filter.FilterSettings
import com.zenlemex.chatapp.events.FriendInfoChangedEvent
import com.zenlemex.chatapp.events.FriendsRecommendEvent
import com.zenlemex.chatapp.events.FriendsRefreshEvent
import com.zenlemex.chatapp.events.FriendsSerialEventA
import com.zenlemex.chatapp.events.FriendsSerialEventB
import com.zenlemex.chatapp.friends.FriendPagerAdapter
import com.zenlemex.chatapp.friends.FriendsContract
import com.zenlemex.chatapp.friends.FriendsContract.FriendsView
import com.zenlemex.chatapp.friends.FriendsPresenter
import com.zenlemex.chatapp.friends.RefreshCallback
import com.zenlemex.chatapp.friends.model.PickupResult
import com.zenlemex.chatapp.friends.model.RecommendUserBean
import com.zenlemex.chatapp.friends.viewbinder.RecommendUserAdpater
import com.zenlemex.chatapp.mine.edituser.ui.EditUserInfoActivity
import com.zenlemex.chatapp.model.FriendGiftConvertor
import com.zenlemex.chatapp.model.FriendGiftModel
import com.zenlemex.chatapp.model.FriendGiftModelResult
import com.zenlemex.chatapp.model.LoadMFConfigSuccessEvent
import com.zenlemex.chatapp.model.OnSerialDialogDismissEvent
import com.zenlemex.chatapp.model.RewardShowBean
import com.zenlemex.login.model.MFConfig
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.runtime.Permission
import com.zhima.rrzb.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_female_friends.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.zenlemex.core.message.MessageBus
import tv.zenlemex.core.message.MessageCallback
import tv.zenlemex.core.message.MessageInfo
import tv.zenlemex.core.log.Logger
import tv.zenlemex.core.util.CommonUtils

/**
 * Declared open so subclasses can override the two notifySerialDismiss hooks, which by default
 * only post OnSerialDialogDismissEvent.
 */
open class FriendsFragmentBase : BaseKotlinFragment(), FriendsView {

    protected var selectedTab: Int = 0
    /**
     * Null until the presenter calls setPresenter; every use goes through ?., so calls made before
     * then do nothing.
     */
    protected var friendsPresenter: FriendsContract.FriendsPresenterContract? = null

    /**
     * Created in initViews; reloadTabs uses it with !!, so it throws if called earlier.
     */
    private var tabIndicator: IndicatorViewPager? = null
    /**
     * Holds one page per business tab in adapter order, so a pager position indexes it directly in
     * onPageSelected and the FriendInfoChangedEvent handler.
     */
    private val internalFragments: MutableList<FriendInternalFragment> = ArrayList()
    /**
     * Shared by every internal fragment that reloadTabs creates.
     */
    private var internalListener: RefreshCallback? = null
    /**
     * Set by internalListener: true after an internal fragment starts a refresh, false when it
     * reports the refresh finished.
     */
    private var internalRefreshRunning: Boolean = false
    /**
     * Kept so onDestroy can dispose the 15-second timer that initViews may start.
     */
    private var locationTimeout: Disposable? = null
    private var recommendUsers: List<RecommendUserBean>? = null
    /**
     * Gates showNextGift: set true by onResume, onVisible and onShow, false by onStop and onHide.
     */
    private var resumed = true

    /**
     * Six-second interval that advances the gift queue; started by the first gift shown and
     * disposed when a tick finds the queue empty.
     */
    private var giftTimer: Disposable? = null
    /**
     * First-in, first-out; the MessageBus path stops adding at 100 entries, while enqueueGift adds
     * without a limit.
     */
    private val giftQueue: LinkedBlockingQueue<FriendGiftModel> = LinkedBlockingQueue()
    /**
     * True while a bubble is within its six-second slot; only a timer tick clears it.
     */
    private var giftShowing: Boolean = false
    /**
     * Non-null while the dialog is up; its dismiss listener sets it back to null, so at most one
     * is shown at a time.
     */
    private var rechargeDialog: FirstRechargeDialogFragment? = null
    /**
     * Shared by the no-balance, edit-profile and avatar-audit dialogs; opening any of them first
     * dismisses the one still showing.
     */
    private var permissionDialog: CommonDialog? = null


    override fun setPresenter(presenter: FriendsContract.FriendsPresenterContract?) {
        friendsPresenter = presenter
    }

    override fun initPresenterAndListener() {
        // the presenter hands itself back through setPresenter
        FriendsPresenter(this)
        // Any page starting a refresh also makes the presenter refresh the data of this outer
        // fragment.
        this.internalListener = object : RefreshCallback {
            override fun onRefreshStart() {
                friendsPresenter?.refreshData()
                internalRefreshRunning = true
            }

            override fun onRefreshFinish() {
                internalRefreshRunning = false
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_female_friends
    }

    /**
     * Supplies the lifecycle that AutoDispose watches in showNextGift, so the gift timer is
     * disposed at ON_DESTROY.
     */
    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance restarts ChatWelcomeActivity in a fresh task and returns before
        // registering on EventBus, so it receives none of the events below; onDestroy checks
        // isRegistered before unregistering.
        if (savedInstanceState != null) {
            val intent = Intent(mActivity, ChatWelcomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            Logger.info("FriendsFragmentBase", "重新打开启动页")
            return
        }
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        }
    }

    @SuppressLint("AutoDispose")
    override fun initViews() {
        val selectColor: Int = CommonUtils.getColor(com.zhima.rrzb.R.color.color_7166F9)
        val unSelectColor: Int = CommonUtils.getColor(com.zhima.rrzb.R.color.a_text_color_999999)
        tab_layout.setOnTransitionListener(OnTransitionTextListener()
            .setColor(selectColor, unSelectColor)
            .setSize(15.0F, 15.0F))
        // Links the tab strip to the ViewPager; this must exist before reloadTabs sets its
        // adapter.
        this.tabIndicator = IndicatorViewPager(tab_layout, viewpager)

        reloadTabs()
        // Starts only when location services are off or permission is missing; the handle is
        // stored so onDestroy can dispose it.
        if (!LocationUtils.isLocationEnabled(context) || !LocationUtils.hasLocationPermission(context)) {
            locationTimeout =
                Observable.timer(15, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> { }, Consumer<Throwable> { })
        }
        // Hidden until refreshBanners delivers a non-empty list.
        rlBanner.setVisibility(View.GONE)
        // The filter icon shows as selected while a filter is set; the FriendInfoChangedEvent
        // handler updates it the same way.
        ivFilterType.setSelected(FilterSettings.getInstance().hasFilter())
    }


    /**
     * Rebuilds every page from the current config; runs from initViews and again on
     * LoadMFConfigSuccessEvent. An empty businessTabs list gives an adapter with no pages.
     */
    fun reloadTabs() {
        this.internalFragments.clear()
        val config = MFConfig.getInstance()
        config.businessTabs.forEach {
            val internalFragment = FriendInternalFragment(internalListener!!, it.id)
            this.internalFragments.add(internalFragment)
        }
        tabIndicator!!.setAdapter(FriendPagerAdapter(mActivity, childFragmentManager, internalFragments))
        // Keeps up to four pages on each side of the current one alive; with five tabs, all stay
        // created.
        tabIndicator!!.setPageOffscreenLimit(4)
    }

    override fun bindListeners() {
        // Unregistered in onDestroy; the subscription below is tied to this object as its owner.
        MessageBus.getInstance().register(this)
        MessageBus.getInstance().subscribe(object : MessageCallback<FriendGiftModelResult>(FriendGiftModelResult::class.java) {
            override fun onReceive(info: MessageInfo, result: FriendGiftModelResult) {
                // Gifts beyond 100 queued entries are dropped. The image load starts before
                // queueing, with no target view, so the picture is fetched before the bubble
                // appears.
                if (giftQueue.size < 100) {
                    preloadGiftImage(result.data.img)
                    giftQueue.offer(result.data)
                    showNextGift()
                }
            }
        }, "onReceivedGift", this)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // When a swipe settles, audio is stopped in every internal fragment; any exception
                // is swallowed so paging continues.
                if (ViewPager.SCROLL_STATE_SETTLING == state) {
                    try {
                        stopAudioInTabs()
                    } catch (ex: Exception) {
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The position indexes internalFragments, which matches the adapter order set in
            // reloadTabs.
            override fun onPageSelected(position: Int) {
                // 刷新已进入的页面
                internalFragments[position].refreshOnSettingsChange()
            }
        })
        ivFilterType.setOnClickListener {
            // Rapid repeated taps open the filter screen only once.
            if (CommonUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            FriendFilterActivity.start(mActivity)
        }
    }

    /**
     * Runs on every show, so the presenter reloads its data each time the tab is displayed.
     */
    override fun onFragmentShow(savedInstanceState: Bundle?) {
        OperationHelper.build().onEvent("DisplaySocialTab")
        friendsPresenter?.loadData()
    }

    /**
     * Counts the delayed checks scheduled by onPickupSuccess; the setter lets other code change
     * the count while checks are pending.
     */
    private var pickupCount = 0
    fun setPickupCount(count: Int) {
        pickupCount = count
    }

    fun getPickupCount(): Int {
        return pickupCount
    }

    /**
     * Schedules one check per message 50 ms later. Each check counts its message, then compares
     * the count at that moment, which setPickupCount may have changed, with messages.size, so only
     * the last check posts PickupCompleteEvent. With no messages nothing is scheduled and no
     * PickupCompleteEvent is posted.
     */
    override fun onPickupSuccess(ids: Array<String>, messages: List<PickupResult.MessageBean>, delay: Long) {
        // Starting from zero, three messages give checks that see counts 1, 2 and 3, and only the
        // last reaches 3 and posts.
        pickupCount = 0
        for (bean in messages) {
            handler.postDelayed({
                pickupCount++
                postPickupCompleteIfAllCounted(messages.size)
            }, 50)
        }
    }

    private fun postPickupCompleteIfAllCounted(total: Int) {
        // 如果pickup次数达到次数,通知下
        if (pickupCount >= total) {
            org.greenrobot.eventbus.EventBus.getDefault().post(PickupCompleteEvent())
        }
    }

    /**
     * Ignored while a recharge dialog is already open. The random gift part is shown only when the
     * app is not in check mode.
     */
    override fun showFirstRechargeDialog(img: String) {
        if (rechargeDialog == null) {
            val isShowRandomGift = !AppConfig.getInstance().isCheckMode()
            rechargeDialog = FirstRechargeDialogFragment.newInstance(img, isShowRandomGift,
                DialogInterface.OnDismissListener {
                    rechargeDialog = null
                })
            rechargeDialog!!.show(childFragmentManager, "firstRechargeDialog")
        }
    }

    /**
     * Does nothing while the fragment has no context. The extra text is the whole no_jump string
     * underlined.
     */
    override fun showNoBalanceDialog(url: String) {
        val context = context
        if (context != null) {
            if (permissionDialog != null && permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
            }
            val text = CommonUtils.getString(R.string.no_jump)
            val ssb = SpannableString(text)
            ssb.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // In check mode only an audit message is shown, with no task link and no extra text.
            if (AppConfig.getInstance().isCheckMode) {
                permissionDialog = CommonDialog.CommonDialogBuilder(mActivity)
                    .setMessage(R.string.no_balance_audit)
                    .setTitle(R.string.call_no_balance_title)
                    .setNegativeText(R.string.cancel)
                    .setPositiveText(R.string.recharge)
                    .setPositiveListener(View.OnClickListener { })
                    .build()
            } else {
                permissionDialog = CommonDialog.CommonDialogBuilder(context)
                    .setTitle(getString(R.string.no_balance)).setMessage(getString(R.string.no_balance_to_recharge_task_tip))
                    .setExtraText(ssb)
                    .setNegativeText(R.string.go_task)
                    .setPositiveText(R.string.recharge)
                    .setNegativeListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Logger.debug("mmm", "做任务")
                            val taskUrl = WebConstants.getFullWebMDomain(WebConstants.GET_TASK_CENTER_URL)
                            UrlActivity.start(
                                mActivity,
                                taskUrl,
                                false,
                                BaseMFragmentActivity.REQUEST_CODE_URL
                            )
                        }
                    })
                    .setPositiveListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The context is read again at click time, because the fragment may
                            // have detached while the dialog was open.
                            val mContext = this@FriendsFragmentBase.context
                            if (mContext != null) {
                                UrlActivity.start(
                                    mContext,
                                    url,
                                    false,
                                    BaseMFragmentActivity.REQUEST_CODE_URL,
                                    true
                                )
                            }
                        }
                    })
                    .build()
            }
            permissionDialog!!.setOnDismissListener(DialogInterface.OnDismissListener { })
            permissionDialog!!.show()
        }
    }

    /**
     * The message comes from the caller. The positive button logs an analytics event and then
     * opens EditUserInfoActivity with argument 1.
     */
    override fun showEditProfileDialog(msg: String) {
        val context = context
        if (context != null) {
            if (permissionDialog != null && permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
            }
            permissionDialog = CommonDialog.CommonDialogBuilder(context)
                .setMessage(msg)
                .setNegativeText(R.string.give_up)
                .setPositiveText(R.string.upload_now)
                .setPositiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        MobclickAgent.onEvent(CommonUtils.getApplicationContext(), "editInpersonalPage")
                        EditUserInfoActivity.start(mActivity, 1)
                    }
                })
                .build()
            permissionDialog!!.setOnDismissListener(DialogInterface.OnDismissListener { })
            permissionDialog!!.show()
        }
    }

    /**
     * Same flow as showEditProfileDialog, with a fixed message and no analytics event.
     */
    override fun showAvatarAuditDialog() {
        val context = context
        if (context != null) {
            if (permissionDialog != null && permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
            }
            permissionDialog = CommonDialog.CommonDialogBuilder(context)
                .setMessage(getString(R.string.audit_avatar_before_operate))
                .setNegativeText(R.string.give_up)
                .setPositiveText(R.string.upload_now)
                .setPositiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        EditUserInfoActivity.start(mActivity, 1)
                    }
                })
                .build()
            permissionDialog!!.setOnDismissListener(DialogInterface.OnDismissListener { })
            permissionDialog!!.show()
        }
    }

    /**
     * The code is ignored; only the message is shown as a toast.
     */
    override fun showRequestError(code: Int, msg: String?) {
        CommonUtils.showToast(msg)
    }

    /**
     * Tells other screens about the reward through RewardShowEvent, with the task ids set on the
     * bean.
     */
    override fun showTaskReward(id: String) {
        val bean = RewardShowBean()
        bean.taskIds = id
        org.greenrobot.eventbus.EventBus.getDefault().post(RewardShowEvent(bean, true))
    }

    /**
     * The cast throws if the fragment is detached or the host activity is not a
     * BaseMFragmentActivity.
     */
    override fun getBaseActivity(): BaseMFragmentActivity {
        return activity as BaseMFragmentActivity
    }

    private fun preloadGiftImage(url: String) {
        ImageLoader.getInstance().loadImage(mActivity, null, url)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Gifts that arrived while paused start showing again here, since resumed is now true.
        showNextGift()
        // Checked on every resume, because the permission can change in system settings while the
        // app is in the background.
        checkLocationPermission()
    }

    private fun checkLocationPermission() {
        val pid = Process.myPid()
        val uid = Process.myUid()
        // Only coarse location is checked here, with this process's pid and uid, while the click
        // below requests the whole LOCATION group.
        val permissionResult = PermissionChecker.checkPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid, mActivity.packageName)
        if (permissionResult == PermissionChecker.PERMISSION_GRANTED) {
            tvLocTips.visibility = View.GONE
        } else {
            tvLocTips.visibility = View.VISIBLE
            val locText = CommonUtils.getString(R.string.friend_location1)
            val colorText = SpannableString(locText)
            // The last four characters are styled as a link: for a 20-character string, 0–16 is
            // dark text and 16–20 is primary coloured and underlined. A string shorter than four
            // characters makes setSpan throw.
            colorText.setSpan(ForegroundColorSpan(CommonUtils.getColor(R.color.a_text_color_333333)), 0, locText.length - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            colorText.setSpan(ForegroundColorSpan(CommonUtils.getColor(R.color.primary_color)), locText.length - 4, locText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            colorText.setSpan(UnderlineSpan(), locText.length - 4, locText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvLocTips.text = colorText
            // Granting hides the tip at once. A denial or a rationale prompt opens the permission
            // explanation dialog instead.
            tvLocTips.setOnClickListener {
                AndPermission.with(this@FriendsFragmentBase).runtime()
                    .permission(*Permission.Group.LOCATION)
                    .onGranted(Action<List<String>> { tvLocTips.visibility = View.GONE })
                    .onDenied(Action<List<String>> { showLocationPermissionDialog() })
                    .rationale(Rationale<List<String>> { _, _, _ -> showLocationPermissionDialog() })
                    .start()
            }
        }
    }

    /**
     * Shows the explanation dialog with a single message.
     */
    private fun showLocationPermissionDialog() {
        val msgs = mutableListOf<String>()
        msgs.add(CommonUtils.getString(R.string.notification_tip_2))
        PermissionDialogHelper.showPermissionDialog(mActivity, msgs)
    }

    override fun refreshBanners() {
        // Reads the banners from the presenter; a null presenter gives null, which hides the
        // banner.
        showBanners(friendsPresenter?.getBanners())
    }

    override fun enqueueGift(gift: FriendGiftModel) {
        giftQueue.offer(gift)
        showNextGift()
    }

    private fun showBanners(banners: List<BannerBean>?) {
        // Returns when the layout is not present, so a call arriving without a view has no effect.
        if (rlBanner == null) {
            return
        }
        if (banners == null || banners.isEmpty()) {
            rlBanner.setVisibility(View.GONE)
        } else {
            rlBanner.setVisibility(View.VISIBLE)
            // 自定义或覆盖需要适配的view
            banner_view.setFitItemAdapter(object : BannerView.FitItemAdapter {
                override fun fitItemImage(item_pic_iv: ImageView, position: Int) {
                    val banner = banners[position]
                    item_pic_iv.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    ImageLoader
                        .getInstance()
                        .loadImage(mActivity, item_pic_iv, banner.imageUrl, R.drawable.icon_loading, R.drawable.icon_loading)
                }
            })

            // banner的点击监听
            banner_view.setOnItemClickListener(object : BannerView.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val banner = banners[position]
                    // The event is logged before the double-click check, so fast repeated taps are
                    // still counted.
                    OperationHelper.build().onOldEvent("clickbannerInIndex")
                    if (CommonUtils.isFastDoubleClick()) {
                        return
                    }
                    // A banner with an empty url does nothing when tapped.
                    if (!TextUtils.isEmpty(banner.url)) {
                        UrlActivity.start(
                            mActivity,
                            banner.url,
                            false,
                            -1
                        )
                    }
                }
            })

            // 只有一张时不自动滚动
            if (banners.size == 1) {
                banner_view.setAutoPlayable(false)
            } else {
                banner_view.setAutoPlayable(true)
            }
            // 设置数据
            banner_view.setData(banners)
        }
    }

    /**
     * Trace with A and B queued and nothing showing: A is shown and the timer starts. At 6 s the
     * tick clears giftShowing and B is shown. At 12 s the poll is empty, so the timer is disposed
     * and the field set to null. The next gift that arrives starts a new timer.
     */
    private fun showNextGift() {
        // While paused the timer keeps ticking, but each tick returns here, so queued gifts wait
        // until a tick or call comes with resumed true.
        if (giftShowing || !resumed) {
            return
        }
        val gift = giftQueue.poll()
        if (gift == null) {
            giftTimer?.apply {
                if (!isDisposed()) {
                    dispose()
                    giftTimer = null
                }
            }
            return
        }
        giftShowing = true
        showGiftBubble(gift)
        // Only one interval runs. Its first tick comes six seconds after the first gift, and each
        // later gift waits for the next tick.
        if (giftTimer == null) {
            giftTimer = Observable.interval(6, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<Long>(
                    AndroidLifecycleScopeProvider.from(getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumer<Long> {
                    giftShowing = false
                    showNextGift()
                })
        }
    }

    private fun showGiftBubble(gift: FriendGiftModel) {
        // The callback passed to the convertor redraws whichever bubble is on screen.
        val convert = FriendGiftConvertor.convert(gift) { invalidateGiftViews() }
        // Transitions are installed only once, the first time the container becomes visible.
        if (flGiftCon.visibility == View.GONE) {
            flGiftCon.visibility = View.VISIBLE
            setupGiftTransitions(rlGift1, rlGift2)
        }
        addGiftView(rlGift1, rlGift2, convert)
    }

    /**
     * At most one of the two containers holds a bubble after addGiftView, so redrawing the first
     * child found is enough.
     */
    private fun invalidateGiftViews() {
        val rlGift1: RelativeLayout? = this.rlGift1
        val rlGift2: RelativeLayout? = this.rlGift2
        if (rlGift1 == null || rlGift2 == null) {
            return
        }
        if (rlGift1.getChildCount() > 0) {
            rlGift1.getChildAt(0).invalidate()
        } else if (rlGift2.getChildCount() > 0) {
            rlGift2.getChildAt(0).invalidate()
        }
    }

    /**
     * Alternates the two containers: with both empty the bubble goes into rlGift1; the next call
     * removes it, which runs the exit animation, and adds the new one to rlGift2; the call after
     * that reverses again. Empty text or a missing container changes nothing, so the previous
     * bubble stays.
     */
    private fun addGiftView(
        rlGift1: ViewGroup?,
        rlGift2: ViewGroup?,
        convert: SpannableStringBuilder?
    ) {
        if (convert == null || convert.length == 0 || rlGift1 == null || rlGift2 == null) {
            return
        }
        val copyView = TextView(rlGift1.getContext())
        copyView.textSize = 14f
        copyView.text = convert
        // Needed for clickable spans in the converted text to respond to taps.
        copyView.movementMethod = LinkMovementMethod.getInstance()
        val relativeParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL)
        copyView.layoutParams = relativeParams

        if (rlGift1.getChildCount() > 0) {
            rlGift1.removeViewAt(0)
            rlGift2.addView(copyView)
        } else if (rlGift2.getChildCount() > 0) {
            rlGift2.removeViewAt(0)
            rlGift1.addView(copyView)
        } else {
            rlGift1.addView(copyView, 0)
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setupGiftTransitions(rlGift1: ViewGroup, rlGift2: ViewGroup) {
        // The target is left null because LayoutTransition applies the animator to each child it
        // animates; the null is typed, or Kotlin picks ValueAnimator's overload and takes it for a
        // holder. Entry slides up from 54 dp below and fades in. Exit rises 162 dp (3 × 54) and
        // fades out, over 1000 ms.
        val enterAnim = ObjectAnimator.ofPropertyValuesHolder(
            null as Any?,
            PropertyValuesHolder.ofFloat("translationY", CommonUtils.dipToPixel(54.0F), 0.0F),
            PropertyValuesHolder.ofFloat("alpha", 0.0F, 1.0F)
        )
        val exitAnim = ObjectAnimator.ofPropertyValuesHolder(
            null as Any?,
            PropertyValuesHolder.ofFloat("translationY", 0.0F, -CommonUtils.dipToPixel(54.0F) * 3),
            PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F)
        )
        // Each container gets its own LayoutTransition, but both use the same animator objects,
        // since LayoutTransition clones its animator for each child it animates.
        val transitions = LayoutTransition()
        transitions.setAnimator(LayoutTransition.APPEARING, enterAnim)
        transitions.setAnimator(LayoutTransition.DISAPPEARING, exitAnim)
        // Stops the change from also animating the parent layouts.
        transitions.setAnimateParentHierarchy(false)
        transitions.setDuration(1000)

        val transitions2 = LayoutTransition()
        transitions2.setAnimator(LayoutTransition.APPEARING, enterAnim)
        transitions2.setAnimator(LayoutTransition.DISAPPEARING, exitAnim)
        transitions2.setAnimateParentHierarchy(false)
        transitions2.setDuration(1000)
        rlGift1.layoutTransition = transitions
        rlGift2.layoutTransition = transitions2
    }

    override fun onStop() {
        super.onStop()
        // Pauses the gift queue; ticks still fire but show nothing until resumed is true again.
        resumed = false
    }

    override fun onVisible() {
        // Only sets the flag; queued gifts show on the next timer tick, enqueue or onResume.
        resumed = true
    }

    override fun onShow() {
        resumed = true
    }

    override fun onHide() {
        super.onHide()
        resumed = false
        // Leaving the tab also stops audio in every page.
        stopAudioInTabs()
    }

    private fun stopAudioInTabs() {
        for (fragment in internalFragments) {
            fragment.stopAudio()
        }
    }

    /**
     * Disposes both timers, then leaves both buses, before calling super.
     */
    override fun onDestroy() {
        locationTimeout?.apply {
            if (!isDisposed()) {
                dispose()
            }
        }
        giftTimer?.apply {
            if (!isDisposed()) {
                dispose()
                giftTimer = null
            }
        }
        MessageBus.getInstance().unregister(this)
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the list and shows the dialog straight away.
     */
    override fun onRecommendUsers(user: MutableList<RecommendUserBean>) {
        recommendUsers = user
        showRecommendUsers()
    }

    private fun showRecommendUsers() {
        recommendUsers?.let { showRecommendDialog(it) }
    }

    private fun showRecommendDialog(users: List<RecommendUserBean>) {
        // An empty list posts the dismiss event at once, so the dialog chain moves on without a
        // popup.
        if (users.size == 0) {
            Logger.debug("mmmm", "发送下一个事件59")
            org.greenrobot.eventbus.EventBus.getDefault().post(OnSerialDialogDismissEvent())
            return
        }
        // Marked as shown for this user id before the dialog appears, so checkRecommendNext skips
        // the request next time. If the context is null no dialog appears and no dismiss event is
        // posted.
        RecommendPopupConfig.getInstance().markShown(UserInfoConfig.getInstance().id)
        context?.apply {
            OperationHelper.build().onEvent("DisplaySocialTab_RecommendationPopup")
            val view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_view_recommend_user, null)
            val dialog: CommonDialog? = CommonDialog.CommonDialogBuilder(this)
                .setCornerRadius(19F)
                .setContentView(view)
                .setCancelable(false)
                .build()
            val ivClose: ImageView? = view.findViewById(R.id.ivClose)
            val btnSubmit: NormalButton? = view.findViewById(R.id.btnSubmit)
            val gridViewUser: GridView? = view.findViewById(R.id.gridViewUser)
            val llNoShowAgain: LinearLayout? = view.findViewById(R.id.llNoShowAgain)
            // The submit label depends on whether the sex value in UserInfoConfig is 1.
            if (UserInfoConfig.getInstance().sex == 1) {
                btnSubmit!!.setText(R.string.pickup_boy)
            } else {
                btnSubmit!!.setText(R.string.pickup)
            }
            val adpater = RecommendUserAdpater(this, users)
            llNoShowAgain!!.setOnClickListener(View.OnClickListener {
                llNoShowAgain.isSelected = !llNoShowAgain.isSelected
            })
            // One user gives one column, two give two columns in a 200 dp wide grid, and three or
            // more give three columns.
            if (users.size == 1) {
                gridViewUser!!.setNumColumns(1)
            } else if (users.size == 2) {
                gridViewUser!!.setNumColumns(2)
                gridViewUser.layoutParams.width = CommonUtils.dp2px(200f)
            } else {
                gridViewUser!!.setNumColumns(3)
            }
            // The dialog is not cancelable, so the close icon and the submit button are the ways
            // to close it; either way the dismiss listener posts the event that continues the
            // chain.
            dialog!!.setOnDismissListener(DialogInterface.OnDismissListener {
                org.greenrobot.eventbus.EventBus.getDefault().post(OnSerialDialogDismissEvent())
            })
            ivClose!!.setOnClickListener(View.OnClickListener { dialog.dismiss() })
            btnSubmit.setOnClickListener(View.OnClickListener { dialog.dismiss() })
            gridViewUser!!.setAdapter(adpater)
            dialog.show()
        }
    }

    /**
     * Both hooks post the same event by default; subclasses can override either one.
     */
    open fun notifySerialDismissFirst() {
        Logger.debug("mmmm", "发送下一个事件747")
        org.greenrobot.eventbus.EventBus.getDefault().post(OnSerialDialogDismissEvent())
    }

    open fun notifySerialDismissSecond() {
        Logger.debug("mmmm", "发送下一个事件753")
        org.greenrobot.eventbus.EventBus.getDefault().post(OnSerialDialogDismissEvent())
    }

    /**
     * Requests users only if the popup has not been shown for this user id; the reply comes back
     * through onRecommendUsers. Otherwise the chain continues at once.
     */
    private fun checkRecommendNext() {
        if (!RecommendPopupConfig.getInstance().isShown(UserInfoConfig.getInstance().id)) {
            friendsPresenter?.requestRecommendUsers()
        } else {
            Logger.debug("mmmm", "发送下一个事件46")
            org.greenrobot.eventbus.EventBus.getDefault().post(OnSerialDialogDismissEvent())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(event: FriendsRefreshEvent) {
        friendsPresenter?.refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(event: LoadMFConfigSuccessEvent) {
        // Rebuilds the pages when a new config has loaded.
        reloadTabs()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(event: FriendsRecommendEvent) {
        checkRecommendNext()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(event: FriendsSerialEventA) {
        notifySerialDismissFirst()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(event: FriendsSerialEventB) {
        notifySerialDismissSecond()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(event: FriendInfoChangedEvent) {
        ivFilterType.setSelected(FilterSettings.getInstance().hasFilter())
        val index = tabIndicator?.currentItem
        var i = 0
        val n = internalFragments.size
        while (i < n) {
            if (index != null && i == index) {
                val fragment = internalFragments[i]
                fragment.refreshOnSettingsChange()
                break
            }
            i++
        }
    }

}
