/*
 * Drives one chat screen: a message list whose rows get a binder picked from each message's
 * content, plus an input bar with emoji, GIF search, quick replies, pictures, gifts, call sheets
 * and an intimacy header. User actions are forwarded to a ConversationContract presenter, and the
 * presenter calls back view methods such as showMessages, showGifs, showIntimacy and
 * onChatInfoLoaded. initData depends on the binders built in initWidgets, so initWidgets must run
 * first; reloadConversation can run initData again later. conversationModel, systemId and the
 * selected state of ivGif are shared across most handlers, and systemId decides which call, gift
 * and home actions are shown.
 */
package com.gj.rong.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormedex.calridex.live.model.LiveGift;
import com.calridex.audiochat.onevone.common.ChatCallManager;
import com.github.florent37.viewanimator.ViewAnimator;
import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.base.BaseMvpFragment;
import com.gj.basemodule.common.AppConfig;
import com.gj.basemodule.common.WebConstants;
import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.basemodule.model.UserInfoConfig;
import com.gj.basemodule.route.service.ChatNormalService;
import com.gj.rong.observer.BaseObserver;
import com.gj.basemodule.ui.KeyboardListenerUtils;
import com.gj.basemodule.ui.dialog.ActionSheetDialog;
import com.gj.basemodule.ui.dialog.CommonDialog;
import com.gj.basemodule.ui.widget.CornerImageView;
import com.gj.basemodule.utils.FragmentUtils;
import com.gj.basemodule.utils.PermissionUtils;
import com.gj.rong.PanelChangeListener;
import com.gj.rong.R;
import com.gj.rong.bean.ClickMessage;
import com.gj.rong.bean.RongModel;
import com.gj.rong.contract.ConversationContract;
import com.gj.rong.emoji.EmojiPanel;
import com.gj.rong.emoji.EmojiParser;
import com.gj.rong.event.RongModelEvent;
import com.gj.rong.event.NewConversationEvent;
import com.gj.rong.event.UnreadCountEvent;
import com.gj.rong.gift.GiftBottomSheetFragment;
import com.gj.rong.itembinder.CustomNotifItemBinder;
import com.gj.rong.itembinder.DynamicItemBinder;
import com.gj.rong.itembinder.GifItemBinder;
import com.gj.rong.itembinder.RongDynamicNotifyItemBinder;
import com.gj.rong.itembinder.SendMessageItemBinder;
import com.gj.rong.itembinder.TextItemBinder;
import com.gj.rong.message.CustomAutoGreetMessage;
import com.gj.rong.message.CustomDynamicMessage;
import com.gj.rong.message.CustomDynamicNotifyMessage;
import com.gj.rong.message.CustomNotifMessage;
import com.gj.rong.message.CustomerMessage;
import com.gj.rong.model.GifModel;
import com.gj.rong.model.LinkModel;
import com.gj.rong.model.MsgExtraInfo;
import com.gj.rong.model.ReplyMsgInfo;
import com.gj.rong.presenter.RongConversationPresenter;
import com.gj.rong.utils.AlbumPicker;
import com.gj.rong.utils.ClickMessageBus;
import com.gj.rong.utils.ClipboardUtils;
import com.gj.rong.widget.ChatActivityLayout;
import com.gj.rong.widget.IntimacyViewContainer;
import com.zenlemex.login.model.MFConfig;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.gj.basemodule.image.ImageLoader;
import tv.zenlemex.core.log.Logger;
import tv.zenlemex.core.util.CommonUtils;

/**
 * 会话Fragment
 */
public class RongConversationFragment extends BaseMvpFragment implements ConversationContract.RongConversationView {
    /**
     * Argument key for the RongModel; initData reads it and dereferences its conversation without
     * a null check, so every arguments bundle must carry a model with a conversation.
     */
    public static final String EXTRA_CONVERSATION = "extra_conversation";
    /**
     * Optional argument; when it holds a CustomerMessage, initData passes it to
     * presenter.saveCustomerMessage.
     */
    public static final String EXTRA_INVITE = "extra_invite";
    /**
     * Read in initData with a default of true, so only the boolean factory can turn the top-right
     * button off.
     */
    public static final String EXTRA_IS_SHOW_RIGHT_ICON = "extra_is_show_right_icon";
    //直接进入聊天界面，显示礼物面板
    public static final String EXTRA_IS_SHOW_GIFT_PANEL = "extra_is_show_gift_panel";
    public static final String EXTRA_SYSTEM_ID = "extra_system_id";
    private TextView tvTitle;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private ImageView ivGift;
    private ImageView ivGif;
    private ImageView ivCall;
    private ImageView ivQuickReply;
    private EditText etInput;
    private TextView btnSend;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup rlBottom;
    private ViewGroup panelEmoji;
    private View ivEmoji;
    private KPSwitchPanelLinearLayout panelRoot;
    private EmojiPanel emojiPopup;
    private RecyclerView gifRecyclerView;
    private ImageButton ibtnHome;
    private TextView tvGifClear;

    /**
     * Holds every Message row; its item list is replaced wholesale in showMessages.
     */
    private MultiTypeAdapter messageAdapter;
    private MultiTypeAdapter gifAdapter;
    private GiftBottomSheetFragment giftFragment;
    private ConversationContract.ConversationPresenter presenter;
    private RongModel conversationModel;
    private OnBackClickListener backClickListener;
    private PanelChangeListener panelChangeListener;

    /**
     * Largest vertical scroll offset seen in the message list, in pixels; 0 means not yet
     * measured, and scrollToBottomIfNeeded uses it to tell whether the reader is near the bottom.
     */
    private int maxScrollOffset;
    private TextItemBinder textItemBinder;
    private SendMessageItemBinder greetItemBinder;
    private DynamicItemBinder dynamicItemBinder;
    private RongDynamicNotifyItemBinder dynamicNotifyItemBinder;
    /**
     * Starts from the partner's userInfo and may be replaced by onChatInfoLoaded; the value 2
     * enables the call and gift buttons, and the value 1 makes the home button open a chat instead
     * of a profile.
     */
    private int systemId = 0;
    private CommonDialog balanceDialog;
    private CommonDialog uploadAvatarDialog;
    private ListPopupWindow morePopup;
    private FirstRechargeDialogFragment firstRechargeFragment;
    /**
     * touchStartY and touchScrolled track one touch gesture on the message list so the panels
     * close only once per drag.
     */
    private float touchStartY;
    private boolean touchScrolled;
    /**
     * Counts delayed markRead retries; onUnreadCleared stops scheduling more once it reaches 5,
     * and nothing resets it.
     */
    private int retryCount;
    /**
     * True only between onResume and onPause; showGifs drops results while it is false.
     */
    private boolean resumed;
    private boolean showRightIcon;
    /**
     * One-shot flag set by enterGifMode so that the empty-text event caused by its own setText("")
     * does not hide the GIF list; onInputChanged clears it on that first empty event.
     */
    boolean gifMode = false;

    //用于保存草稿是否已经加载过
    private boolean draftChecked;
    private View picButton;

    private View momentButton;
    //亲密
    private RelativeLayout rlIntimacy;
    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvIntimacyValue;
    private IntimacyViewContainer intimacyViewContainer;
    private View ivHeart;
    private SVGAImageView svgaIntimacy;
    private int intimacyValue = 0;
    //活动
    private ChatActivityLayout layoutChatActivity;
    /**
     * Message passed in through EXTRA_INVITE, or null.
     */
    private CustomerMessage inviteMessage;
    private ImageView ivUnreadChatIcon;
    /**
     * Once true, later UnreadCountEvent deliveries no longer change the unread icon.
     */
    private boolean isUnRead;

    private File pickFile;

    /**
     * Passes a null invite; the right-icon flag is absent from the bundle, so initData falls back
     * to true.
     */
    public static RongConversationFragment newInstance(RongModel model) {
        return newInstance(model, null);
    }

    /**
     * Builds arguments with both the model and the invite; the invite may be null.
     */
    public static RongConversationFragment newInstance(RongModel model, CustomerMessage invite) {
        RongConversationFragment fragment = new RongConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CONVERSATION, model);
        bundle.putParcelable(EXTRA_INVITE, invite);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param model
     * @param isShowRightIcon 是否显示右上角的角标
     * @return
     */
    public static RongConversationFragment newInstance(RongModel model, boolean isShowRightIcon) {
        // Same bundle shape as the other factories but without an invite, so inviteMessage is null
        // in initData.
        RongConversationFragment fragment = new RongConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CONVERSATION, model);
        bundle.putBoolean(EXTRA_IS_SHOW_RIGHT_ICON, isShowRightIcon);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Layout inflated by the base fragment; every findViewById in initWidgets resolves against it.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_rong_conversation;
    }

    /**
     * Swaps in a bundle holding only the new model, so the invite and right-icon flag revert to
     * null and true, then runs initData again on the live fragment. Any exception is swallowed,
     * which leaves whatever initData had already applied in place.
     */
    public void reloadConversation(RongModel inviteModel) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_CONVERSATION, inviteModel);
            setArguments(bundle);
            initData(bundle);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void initWidgets() {
        tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        ivBack = (ImageView) mRootView.findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        ivGift = (ImageView) mRootView.findViewById(R.id.iv_gift);
        ivGif = (ImageView) mRootView.findViewById(R.id.ivGif);
        ivCall = (ImageView) mRootView.findViewById(R.id.iv_call);
        ivQuickReply = (ImageView) mRootView.findViewById(R.id.iv_quick);
        etInput = (EditText) mRootView.findViewById(R.id.et_input);
        btnSend = (TextView) mRootView.findViewById(R.id.btn_send);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        rlBottom = (ViewGroup) mRootView.findViewById(R.id.rl_bottom);
        panelEmoji = (ViewGroup) mRootView.findViewById(R.id.panel_emoji);
        panelRoot = (KPSwitchPanelLinearLayout) mRootView.findViewById(R.id.panel_root);
        gifRecyclerView = (RecyclerView) mRootView.findViewById(R.id.gifRecyclerView);
        ibtnHome = (ImageButton) mRootView.findViewById(R.id.ibtn_home);

        tvGifClear = (TextView) mRootView.findViewById(R.id.tvGifClear);

        rlIntimacy = (RelativeLayout) mRootView.findViewById(R.id.rlIntimacy);
        ivLeft = (ImageView) mRootView.findViewById(R.id.ivLeft);
        ivRight = (ImageView) mRootView.findViewById(R.id.ivRight);
        tvIntimacyValue = (TextView) mRootView.findViewById(R.id.tvIntimacyValue);
        intimacyViewContainer = (IntimacyViewContainer) mRootView.findViewById(R.id.intimacyContainer);
        ivHeart = mRootView.findViewById(R.id.ivHeart);
        svgaIntimacy = (SVGAImageView) mRootView.findViewById(R.id.svgaIntimacy);

        layoutChatActivity = (ChatActivityLayout) mRootView.findViewById(R.id.activity_layout);
        ivUnreadChatIcon = (ImageView) mRootView.findViewById(R.id.iv_unread_chat);

        if (showRightIcon) {
            ibtnHome.setVisibility(View.VISIBLE);
        } else {
            ibtnHome.setVisibility(View.GONE);
        }
        ivEmoji = mRootView.findViewById(R.id.ivEmoji);
        picButton = mRootView.findViewById(R.id.ivPic);
        momentButton = mRootView.findViewById(R.id.ivMoment);
        initAdapters();

        // The emoji panel is created only once per fragment instance and reused if the view is
        // rebuilt.
        if (emojiPopup == null) {
            emojiPopup = new EmojiPanel(mActivity, panelEmoji);
        }

        etInput.setHintTextColor(mActivity.getResources().getColor(R.color.a_text_color_999999));

        // 初始化礼物面板
        giftFragment = (GiftBottomSheetFragment) getChildFragmentManager()
                .findFragmentById(R.id.flGift);
        if (giftFragment == null) {
            giftFragment = new GiftBottomSheetFragment();
            giftFragment.setListener(new GiftBottomSheetFragment.GiftActionListener() {
                @Override
                public void onSendGift(LiveGift gift, String count) {
                    presenter.sendGift(gift, count);
                }

                @Override
                public void onBalanceClick() {
                    if (presenter.getPartnerInfo() == null || presenter.getPartnerInfo() == null)
                        return;
                    ARouter.getInstance().navigation(ChatNormalService.class)
                            .openWebPage(mActivity,
                                    presenter.getPartnerInfo().rechargeUrl, true);
                }

                @Override
                public void onPanelResume() {
                    presenter.loadAccountInfo();
                }
            });
            FragmentUtils.addFragment(getChildFragmentManager(), giftFragment, R.id.flGift);
        }

        // Keyboard show and hide are reported to the panel listener as type 3; hiding the keyboard
        // also leaves GIF mode, since GIF search is typed into the input.
        KeyboardListenerUtils.observe(getActivity(), new KeyboardListenerUtils.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                notifyPanelChange(3, true, etInput);
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                notifyPanelChange(3, false, etInput);
                //输入法面板切换 关闭gif面板
                if (ivGif.isSelected()) {
                    exitGifMode();
                }
            }
        });
    }

    /**
     * 显示快速回复底部sheet
     */
    private void showQuickReply() {
        // The double-click guard keeps a fast second tap from opening two sheets; the keyboard and
        // emoji panel are closed before the sheet appears.
        if (CommonUtils.isFastDoubleClick())
            return;

        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);

        QuickReplyBottomSheetFragment replyBottomSheetFragment = new QuickReplyBottomSheetFragment();
        // A chosen reply is sent at once through the same sendText path as the send button,
        // without touching the input text.
        replyBottomSheetFragment.setOnReplySelectedListener(content -> {
            //点击选择后回调 直接发送该内容
            sendQuickReply(content);
        });
        replyBottomSheetFragment.setOnDismissListener(dialog -> {
            //消失时候设置ivQuickReply默认状态
            onQuickReplyDismissed(dialog);
        });
        // Shown with the child fragment manager, so the sheet belongs to this fragment.
        replyBottomSheetFragment.show(getChildFragmentManager(), "xxx");

        // Quick reply is reported as panel type 2, opened here and closed in
        // onQuickReplyDismissed.
        notifyPanelChange(2, true, ivQuickReply);
    }

    /**
     * 发送快速回复内容
     *
     * @param content
     */
    private void sendQuickReply(String content) {
        // Second argument true, the same value onSendClick passes.
        presenter.sendText(content, true);
    }

    /**
     * 快捷回复弹窗关闭时
     *
     * @param dialogInterface
     */
    private void onQuickReplyDismissed(DialogInterface dialogInterface) {
        // Closes the type 2 panel state that showQuickReply opened.
        notifyPanelChange(2, false, ivQuickReply);
    }

    /**
     * 进入gif面板
     */
    private void enterGifMode() {
        // In GIF mode the input becomes a single-line search box capped at 10 characters, matching
        // isValidInput, which only searches for 1 to 10 trimmed characters.
        tvGifClear.setVisibility(View.VISIBLE);
        //点击gif 设置edittext最长10位 单行
        gifMode = true;
        ivGif.setSelected(true);
        etInput.setText("");
        etInput.setSingleLine(true);
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        KeyboardUtil.showKeyboard(etInput);
        //请求gif
        presenter.searchGif(null, true);
        etInput.setHint(R.string.im_gif_hint);
    }

    /**
     * 退出gif模式 设置默认状态
     */
    private void exitGifMode() {
        // Restores normal chat input: multi-line, a 10000-character cap and the normal hint, and
        // hides the GIF strip.
        tvGifClear.setVisibility(View.GONE);
        gifMode = false;
        ivGif.setSelected(false);
        // Clearing the text here also fires onInputChanged, which hides the send button.
        etInput.setText("");
        etInput.setSingleLine(false);
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10000)});
        etInput.setHint(R.string.im_hint);
        gifRecyclerView.setVisibility(View.GONE);
    }

    /**
     * 进入礼物面板
     */
    private void openGiftPanel() {
        // Does nothing until the presenter has room gifts, which onResume requests through
        // loadGifts.
        if (presenter.getRoomGifts() == null) {
            return;
        }

        // The gift list is copied into the panel only while the panel has none, so later opens
        // reuse it.
        if (giftFragment.hasNoGifts()) {
            giftFragment.setRoomGifts(presenter.getRoomGifts());
            giftFragment.showGifts();
        }
        // Keyboard and emoji panel are closed before the gift panel opens so the two do not stack.
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
        //显示礼物面板
        giftFragment.show();
    }

    @Override
    public void onResume() {
        // Gifts are reloaded on every resume, and resumed enables showGifs.
        super.onResume();
        presenter.loadGifts();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed makes GIF search results that arrive in the background get ignored.
        resumed = false;
    }

    @Override
    protected void setEventsListeners() {
        subscribeClickEvents();
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        ivBack.setOnClickListener(this::onBackClick);
        // Keeps maxScrollOffset at the furthest offset seen when scrolling stops; onScrolled only
        // seeds it while it is still 0. Example: stopping at offset 1200 records 1200, and a later
        // stop at 900 leaves it unchanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int curY = recyclerView.computeVerticalScrollOffset();
                    if (curY > maxScrollOffset) {
                        maxScrollOffset = curY;
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (maxScrollOffset <= 0) {
                    maxScrollOffset = recyclerView.computeVerticalScrollOffset();
                }

            }
        });
        btnSend.setOnClickListener(this::onSendClick);

        //选择图片
        picButton.setOnClickListener(this::onPicClick);

        // 头像点击
        ivLeft.setOnClickListener(this::onUserInfoClick);

        ibtnHome.setOnClickListener(this::onCallClick);

        svgaIntimacy.setOnClickListener(this::onIntimacyClick);

        ivHeart.setOnClickListener(this::onHeartClick);

        ivGift.setOnClickListener(this::onGiftClick);

        ivGif.setOnClickListener(this::onGifClick);

        tvGifClear.setOnClickListener(this::onGifClearClick);

        // 底部呼叫按钮点击
        ivCall.setOnClickListener(this::onVideoCallClick);

        //点击快速回复
        ivQuickReply.setOnClickListener(this::onQuickReplyClick);

        // KeyboardUtil reports keyboard visibility, and KPSwitchConflictUtil pairs the emoji panel
        // with ivEmoji as its trigger and the input, calling onInputPanelFocus on each switch.
        KeyboardUtil.attach(mActivity, panelRoot, this::onKeyboardStateChanged);
        KPSwitchConflictUtil.attach(panelRoot, etInput, this::onInputPanelFocus,
                new KPSwitchConflictUtil.SubPanelAndTrigger(panelEmoji, ivEmoji));

        momentButton.setOnClickListener(this::onMomentClick);

        emojiPopup.setOnEmojiClickListener(new EmojiPanel.OnEmojiClickListener() {
            @Override
            public void onEmojiSelected(SpannableString ss) {
                // Emoji text is inserted at the cursor rather than appended.
                etInput.getText().insert(etInput.getSelectionStart(), ss);
            }

            @Override
            public void onDeleteClick() {
                // getSelectionStart may be -1 when there is no cursor; the currentPosition > 0
                // check then skips deletion.
                int currentPosition = etInput.getSelectionStart();
                String text = etInput == null ? "" : etInput.getText().toString();
                if (currentPosition > 0 && currentPosition - 1 < text.length()) {
                    // Emoji appear in the text as bracketed tokens, so a ']' before the cursor
                    // removes back to the nearest '['. Example: "ab[x]" with the cursor at 5 finds
                    // '[' at 2 and deletes "[x]", leaving "ab".
                    String sub = text.substring(currentPosition - 1, currentPosition);
                    if ("]".equals(sub)) {
                        // 光标前是表情时整段删除
                        int index = text.lastIndexOf("[", currentPosition - 1);
                        if (index >= 0) {
                            etInput.getText().delete(index, currentPosition);
                            return;
                        }
                    }
                    // Any other character, or a ']' with no '[' before it, is removed one
                    // character at a time.
                    etInput.getText().delete(currentPosition - 1, currentPosition);
                }
            }
        });

        // Starts with both keyboard and emoji panel closed.
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);

        // GIF search stream: text changes are debounced by 1 second, then must have 1 to 10
        // trimmed characters, must not be the freshly loaded draft and must pass
        // containsSpecialChar before searchGifs runs. The subscription is disposed at ON_DESTROY
        // of the fragment.
        RxTextView.textChanges(etInput)
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(RongConversationFragment::isValidInput)
                .filter(this::isDraftPending)
                .filter(this::hasNoForbiddenChars)
                .map(CharSequence::toString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycleOwner(),
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::searchGifs);

        // 动作监测
        RxTextView.textChanges(etInput)
                .debounce(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycleOwner(),
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onInputChanged);
    }


    /**
     * Pull-to-refresh asks for history with false; reload passes true.
     */
    private void onRefresh() {
        presenter.loadHistory(false);
    }

    /**
     * A host-supplied listener replaces the default back handling entirely.
     */
    private void onBackClick(View view) {
        if (backClickListener == null) {
            finishConversation();
        } else {
            backClickListener.onBackClick();
        }
    }

    private void onSendClick(View view) {
        // Both the check and the send use the trimmed text, so whitespace-only input shows the
        // empty toast.
        if (TextUtils.isEmpty(getInputText())) {
            CommonUtils.showToast(R.string.rong_empty_send_message);
            return;
        }
        presenter.sendText(getInputText(), true);
        clearInput();
    }

    /**
     * 点击选择图片
     *
     * @param view
     */
    private void onPicClick(View view) {
        // Guards against opening the album twice on a double tap.
        if (CommonUtils.isFastDoubleClick())
            return;
        openAlbum();
    }

    private void onUserInfoClick(View view) {
        // initData guarantees userInfo is non-null, creating one with only the target id when
        // needed, so uid is available even before partner info loads.
        ARouter.getInstance().build("/chat/OtherInfoActivity")
                .withString("USER_ID", conversationModel.userInfo.uid).navigation();
    }

    private void onCallClick(View view) {

        // When systemId is 1 the home button starts a chat with the partner; for every other value
        // it opens the partner's profile.
        if (conversationModel.userInfo != null) {
            if (systemId == 1) {
                ARouter.getInstance().navigation(ChatNormalService.class)
                        .startChat(getContext(),
                                conversationModel.userInfo.nickname, conversationModel.userInfo.uid,
                                conversationModel.userInfo.headPic,
                                false, true);
            } else {
                ARouter.getInstance().build("/chat/OtherInfoActivity")
                        .withString("USER_ID", conversationModel.userInfo.uid).navigation();
            }
        }
    }

    private void onIntimacyClick(View view) {
        showIntimacyDialog();
    }

    private void onHeartClick(View view) {
        showIntimacyDialog();
    }

    private void onGiftClick(View view) {
        openGiftPanel();
    }

    private void onGifClick(View view) {
        // The selected state of ivGif is the GIF-mode flag, so a tap toggles between the two
        // modes.
        if (ivGif.isSelected()) {
            exitGifMode();
        } else {
            enterGifMode();
        }
    }

    private void onGifClearClick(View view) {
        exitGifMode();
    }

    private void onVideoCallClick(View view) {
        showFullCallSheet();
    }

    private void onQuickReplyClick(View view) {
        showQuickReply();
    }

    private void onKeyboardStateChanged(boolean visible) {
        Logger.verbose("mmmm", "" + visible);
        // Scrolling to the end when the keyboard opens keeps the newest message visible above it.
        if (visible) {
            scrollToBottom();
        }
    }

    private void onInputPanelFocus(View view, boolean switchToPanel) {
        Log.e("mmmm", "switchToPanel:" + switchToPanel + "view:" + view);
        // Only opening the emoji panel scrolls here; every switch is reported as panel type 1.
        if (switchToPanel && view == ivEmoji) {
            // 切换到表情布局时，滚动到底部
            scrollToBottom();
        }
        notifyPanelChange(1, switchToPanel, view);
    }

    private void onMomentClick(View view) {
        if (CommonUtils.isFastDoubleClick())
            return;

        // The keyboard is hidden before the avatar check, so it is closed even when the upload
        // dialog appears instead.
        KeyboardUtil.hideKeyboard(etInput);
        if (!checkAvatarUploaded(getContext())) {
            return;
        }

        // Navigation is posted 200 ms later on the root view.
        mRootView.postDelayed(RongConversationFragment::openReleaseDynamic, 200L);
    }

    private static void openReleaseDynamic() {
        ARouter.getInstance().build("/chat/ReleaseDynamicActivity")
                .navigation();
    }

    /**
     * Accepts trimmed text of 1 to 10 characters. Example: "  cat " trims to 3 and passes; an
     * 11-character word or blank input is rejected.
     */
    private static boolean isValidInput(CharSequence s) throws Exception {
        return s.toString().trim().length() > 0
                && s.toString().trim().length() < 11;
    }

    /**
     * Compares the current input, not the emitted value, with the saved draft; the first match
     * returns false once and sets draftChecked, and every later call returns true.
     */
    private boolean isDraftPending(CharSequence it) throws Exception {
        if (conversationModel.conversation != null && conversationModel.conversation.getDraft() != null
                && conversationModel.conversation.getDraft().equals(etInput.getText().toString())
                && !draftChecked) {
            // 刚加载的草稿不触发搜索
            draftChecked = true;
            return false;
        }
        return true;
    }

    private boolean hasNoForbiddenChars(CharSequence s) throws Exception {
        // Blocks the search when any character is in the set checked by containsSpecialChar.
        return !containsSpecialChar(s.toString());
    }

    private void searchGifs(String keyword) throws Exception {
        // Searches also run outside GIF mode; showGifs then shows results only if the input still
        // holds the same text.
        presenter.searchGif(keyword, ivGif.isSelected());
    }

    /**
     * 输入框文本监听 动作变化
     *
     * @param charSequence
     * @throws Exception
     */
    private void onInputChanged(CharSequence charSequence) throws Exception {
        // Empty text in GIF mode: the first empty event after enterGifMode only clears gifMode so
        // the initial GIF list stays, later ones hide the list; outside GIF mode the list is
        // always hidden. checkInputEmpty then hides the send button.
        if (charSequence.length() == 0) {
            if (ivGif.isSelected()) {
                if (gifMode) {
                    gifMode = false;
                } else {
                    gifRecyclerView.setVisibility(View.GONE);
                }
            } else {
                gifRecyclerView.setVisibility(View.GONE);
            }
            checkInputEmpty();
        } else if (charSequence.length() > 0) {
            // Typing shows the send button only outside GIF mode, and hides any visible GIF strip
            // until the debounced search returns.
            if (btnSend.getVisibility() == View.GONE && !ivGif.isSelected()) {
                showSendButton();
            }
            gifRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示亲密度弹窗
     */
    private void showIntimacyDialog() {
        // No intimacy dialog in check mode.
        if (AppConfig.getInstance().isCheckMode()) {
            return;
        }
        View intimacyView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_intimacy, null);
        CornerImageView civLeft = (CornerImageView) intimacyView.findViewById(R.id.civLeft);
        CornerImageView civRight = (CornerImageView) intimacyView.findViewById(R.id.civRight);
        TextView tvIntimacyValue = (TextView) intimacyView.findViewById(R.id.tvIntimacyValue);
        TextView tvIntimacyContent = (TextView) intimacyView.findViewById(R.id.tvIntimacyContent);
        // Shows the last value stored by showIntimacy, 0 if it never ran; the partner's avatar
        // goes left and the user's own avatar right.
        tvIntimacyValue.setText(String.valueOf(intimacyValue));
        tvIntimacyContent.setText(MFConfig.getInstance().intimacyTips);
        ImageLoader.getInstance().builder().placeholder(R.drawable.im_avatar_default)
                .error(R.drawable.im_avatar_default)
                .load(conversationModel.userInfo.headPic)
                .into(mActivity, civLeft);
        ImageLoader.getInstance().builder().placeholder(R.drawable.im_avatar_default)
                .error(R.drawable.im_avatar_default)
                .load(UserInfoConfig.getInstance().headPic)
                .into(mActivity, civRight);
        CommonDialog intimacyDialog = new CommonDialog.CommonDialogBuilder(getContext())
                .setContentView(intimacyView).build();
        // The close icon is the dismissal path wired here.
        intimacyView.findViewById(R.id.ivIntimacyClose).setOnClickListener(v -> {
            dismissDialog(intimacyDialog, v);
        });
        intimacyDialog.show();
    }

    private static void dismissDialog(CommonDialog intimacyDialog, View v) {
        intimacyDialog.dismiss();
    }


    void checkInputEmpty() {
        // Emptiness is checked before posting, and the animation runs after the current layout
        // pass.
        if (TextUtils.isEmpty(etInput.getText())) {
            btnSend.post(() -> animateHideSendButton(btnSend));
        }
    }

    private void animateHideSendButton(View target) {
        // Fades to transparent while shrinking width from 64 dp to 0 over 170 ms, then sets GONE
        // so the button takes no space.
        ViewAnimator.animate(target).alpha(0.0F).width(CommonUtils.dp2px(64), 0.0F)
                .duration(170L)
                .onStop(() -> this.hideSendButtonNow())
                .start();
    }

    private void hideSendButtonNow() {
        btnSend.setVisibility(View.GONE);
    }

    private boolean containsSpecialChar(String name) {
        // Null or empty names return false; otherwise true as soon as any character of name occurs
        // in specialStr.
        if (TextUtils.isEmpty(name))
            return false;
        String specialStr = "";
        char[] chars = name.toCharArray();
        for (char aChar : chars) {
            if (specialStr.contains(String.valueOf(aChar))) {
                return true;
            }
        }
        return false;
    }

    void showSendButton() {
        final View target = btnSend;
        // Posted so the animation starts after pending layout work.
        target.post(() -> animateShowSendButton(target));
    }

    private static void animateShowSendButton(View target) {
        // Starts fully transparent and visible, then grows width from 32 dp to 64 dp while fading
        // in over 170 ms.
        target.setAlpha(0f);
        target.setVisibility(View.VISIBLE);

        ViewAnimator.animate(target).alpha(1.0F).width(CommonUtils.dp2px(32), CommonUtils.dp2px(64))
                .duration(170L)
                .start();
    }


    private void openAlbum() {
        // Only the first picked file is sent, as a local path, through the presenter.
        AlbumPicker.pickImage(getActivity(), this::onImagesPicked);
    }

    private void onImagesPicked(ArrayList result) {
        // A null or empty result, for example after cancelling, sends nothing.
        if (result != null && result.size() > 0) {
            AlbumFile albumFile = (AlbumFile) result.get(0);
            presenter.sendImagePath(albumFile.getPath());
        }
    }

    /***************************点击呼叫*****************************************/
    private void showVideoCallSheet() {
        // Video-only sheet: needs partner info and permission to call, otherwise the partner's tip
        // is toasted; a missing price or userInfo silently shows nothing.
        if (presenter.getPartnerInfo() == null)
            return;

        if (presenter.getPartnerInfo().canCall) {
            if (presenter.getPartnerInfo().price == null) {
                return;
            }

            if (conversationModel == null || conversationModel.userInfo == null)
                return;

            // 只显示视频通话
            ActionSheetDialog dialog = new ActionSheetDialog(mActivity).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            addVideoPriceItem(dialog);
            dialog.show();
        } else {
            CommonUtils.showToast(presenter.getPartnerInfo().tip);
        }
    }

    /**
     * 显示通话底部
     */
    private void showFullCallSheet() {
        // Same checks as the single-type sheets, but adds the audio item first and the video item
        // below it.
        if (presenter.getPartnerInfo() == null)
            return;

        if (presenter.getPartnerInfo().canCall) {
            if (presenter.getPartnerInfo().price == null) {
                return;
            }

            if (conversationModel == null || conversationModel.userInfo == null)
                return;

            ActionSheetDialog dialog = new ActionSheetDialog(mActivity).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true);

            addAudioPriceItem(dialog);
            addVideoPriceItem(dialog);
            dialog.show();
        } else {
            CommonUtils.showToast(presenter.getPartnerInfo().tip);
        }
    }

    /**
     * 语音类型的弹窗
     */
    private void showAudioCallSheet() {
        // Audio-only variant used for audio ClickMessages and onAudioCallRequest.
        if (presenter.getPartnerInfo() == null)
            return;

        if (presenter.getPartnerInfo().canCall) {
            if (presenter.getPartnerInfo().price == null) {
                return;
            }

            if (conversationModel == null || conversationModel.userInfo == null)
                return;

            // 语音
            ActionSheetDialog dialog = new ActionSheetDialog(mActivity).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true);

            addAudioPriceItem(dialog);
            dialog.show();
        } else {
            CommonUtils.showToast(presenter.getPartnerInfo().tip);
        }
    }

    /**
     * 添加视频通话价格
     *
     * @param dialog
     */
    private void addVideoPriceItem(ActionSheetDialog dialog) {
        // The item is left out only when both status and price are empty. A status of "-1" takes
        // precedence over the price, a price of "0" picks the free text, and any other price is
        // formatted in. Example: status empty, price "30" gives im_video_price with 30; status
        // "-1", price "30" gives im_video_price_disturb.
        if (TextUtils.isEmpty(presenter.getPartnerInfo().price.videoStatus)
                && TextUtils.isEmpty(presenter.getPartnerInfo().price.videoPrice)) {
            // 不显示
            return;
        }
        String videoPrice;
        if ("-1".equals(presenter.getPartnerInfo().price.videoStatus)) {
            videoPrice = getString(R.string.im_video_price_disturb);
        } else if ("0".equals(presenter.getPartnerInfo().price.videoPrice)) {
            videoPrice = getString(R.string.im_video_price_free);
        } else {
            videoPrice = getString(R.string.im_video_price, presenter.getPartnerInfo().price.videoPrice);
        }

        dialog.addSheetItem(videoPrice, ActionSheetDialog.SheetItemColor.BLACK,
                R.drawable.icon_others_call_more_video, this::startVideoCall);
    }

    /**
     * 开始通话
     *
     * @param which
     */
    private void startVideoCall(int which) {
        // An active call blocks a new one with a toast; otherwise microphone and camera are
        // requested together, and both the rationale and the denial lead to the settings dialog.
        if (ChatCallManager.getInstance().isCallActive()) {
            // 提示当前通话中
            CommonUtils.showToast(com.calridex.audiochat.R.string.calling_please_again_later);
        } else {
            // 视频：请求录音和相机权限
            AndPermission.with(this).runtime().permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                    .rationale(this::onVideoPermissionDenied)
                    .onGranted(this::onVideoPermissionGranted)
                    .onDenied(this::onVideoPermissionRejected)
                    .start();
        }
    }

    private void onVideoPermissionDenied(Context context, List<String> permissions, RequestExecutor executor) {
        // The rationale callback shows the settings dialog and does not use the executor.
        showPermissionDialog(CommonUtils.getString(R.string.call_no_mic_camera_permission));
    }

    private void onVideoPermissionGranted(List<String> grantedPermissions) {
        //校验麦克风权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ChatCallManager.getInstance().prepareCall((BaseMFragmentActivity) mActivity,
                    conversationModel.userInfo.uid,
                    false);
        } else if (PermissionUtils.hasAudioPermission() && PermissionUtils.hasCameraPermission()) {
            ChatCallManager.getInstance().prepareCall((BaseMFragmentActivity) mActivity,
                    conversationModel.userInfo.uid,
                    false);
        }
    }

    private void onVideoPermissionRejected(List<String> deniedPermissions) {
        showPermissionDialog(CommonUtils.getString(R.string.call_no_mic_camera_permission));
    }

    /**
     * 添加语音通话价格
     *
     * @param dialog
     */
    private void addAudioPriceItem(ActionSheetDialog dialog) {
        // 添加音频
        if (TextUtils.isEmpty(presenter.getPartnerInfo().price.audioStatus)
                && TextUtils.isEmpty(presenter.getPartnerInfo().price.audioPrice)) {
            // 不显示
            return;
        }
        String price;
        // Same rules as the video item, using the audio status and price. Example: price "0" with
        // an empty status gives im_audio_price_free.
        if ("-1".equals(presenter.getPartnerInfo().price.audioStatus)) {
            price = getString(R.string.im_audio_price_disturb);
        } else if ("0".equals(presenter.getPartnerInfo().price.audioPrice)) {
            price = getString(R.string.im_audio_price_free);
        } else {
            price = getString(R.string.im_audio_price, presenter.getPartnerInfo().price.audioPrice);
        }
        dialog.addSheetItem(price, ActionSheetDialog.SheetItemColor.BLACK,
                R.drawable.icon_others_call_more_voice, this::startAudioCall);
    }

    /**
     * 开始语音通话
     *
     * @param which
     */
    private void startAudioCall(int which) {
        // Audio calls need only RECORD_AUDIO; the structure mirrors startVideoCall.
        if (ChatCallManager.getInstance().isCallActive()) {
            // 提示当前通话中
            CommonUtils.showToast(com.calridex.audiochat.R.string.calling_please_again_later);
        } else {
            // 请求录音权限
            AndPermission.with(this).runtime().permission("android.permission.RECORD_AUDIO")
                    .rationale(this::onAudioPermissionDenied)
                    .onGranted(this::onAudioPermissionGranted)
                    .onDenied(this::onAudioPermissionRejected)
                    .start();
        }
    }

    private void onAudioPermissionDenied(Context context, List<String> permissions, RequestExecutor executor) {
        showPermissionDialog(CommonUtils.getString(R.string.call_no_mic_permission));
    }

    private void onAudioPermissionGranted(List<String> grantedPermissions) {
        // 通过了麦克风权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ChatCallManager.getInstance().prepareCall((BaseMFragmentActivity) mActivity,
                    conversationModel.userInfo.uid,
                    true);
        } else if (PermissionUtils.hasAudioPermission()) {
            ChatCallManager.getInstance().prepareCall((BaseMFragmentActivity) mActivity,
                    conversationModel.userInfo.uid,
                    true);
        }
    }

    private void onAudioPermissionRejected(List<String> deniedPermissions) {
        showPermissionDialog(CommonUtils.getString(R.string.call_no_mic_permission));
    }

    /**
     * 显示视频通话麦克风权限的提示对话框
     */
    private void showPermissionDialog(String tips) {
        // The fast-double-click guard also applies here, so a dialog requested right after another
        // guarded click is skipped.
        if (CommonUtils.isFastDoubleClick())
            return;

        // The positive button opens the app's system settings page; the negative button only shows
        // a toast.
        new CommonDialog.CommonDialogBuilder(mActivity)
                .setMessage(tips)
                .setMessageGravity(Gravity.LEFT)
                .setPositiveText(R.string.go_to_settings)
                .setPositiveListener(this::openAppSettings)
                .setNegativeListener(RongConversationFragment::showPermissionToast).build().show();
    }

    private void openAppSettings(View view) {
        // Started with request code 0; onActivityResult only defers to the superclass.
        AndPermission.with(mActivity).runtime().setting().start(0);
    }

    private static void showPermissionToast(View view) {
        CommonUtils.showToast(R.string.call_no_mic_camera_toast);
    }
    /**********************************点击呼叫end*****************************************/


    private void subscribeClickEvents() {
        // Listens for ClickMessages for the fragment's lifetime, ending at ON_DESTROY; only the
        // "audio" and "video" types are handled here, so "user" and dynamic messages posted by
        // initAdapters pass through unhandled.
        ClickMessageBus.getInstance().toObservable().as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                Lifecycle.Event.ON_DESTROY))).subscribe(new BaseObserver() {
            @Override
            public void onNext(Object o) {
                handleClick((ClickMessage) o);
            }

            public void handleClick(ClickMessage clickMessage) {
                if ("audio".equals(clickMessage.type)) {
                    showAudioCallSheet();
                } else if ("video".equals(clickMessage.type)) {
                    showVideoCallSheet();
                }
            }
        });
    }

    private void clearInput() {
        // Also triggers both text-change streams, which hide the send button and GIF list.
        etInput.setText("");
    }

    private String getInputText() {
        // Trimmed; used for sending and for saving the draft.
        return etInput == null ? "" : etInput.getText().toString().trim();
    }

    private void finishConversation() {
        // The activity finishes only when handleBackPressed returns true, that is when the gift
        // panel was not open.
        if (handleBackPressed())
            mActivity.finish();
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void hideRefreshing() {
        // Posting through the view lets the presenter call this from any thread.
        swipeRefreshLayout.post(this::stopRefreshing);
    }

    private void startRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showRefreshing() {
        // Same posting as hideRefreshing.
        swipeRefreshLayout.post(this::startRefreshing);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // reloadConversation runs this again on a fragment that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // getArguments() must be non-null here; every factory and reloadConversation set a bundle.
        conversationModel = getArguments().getParcelable(EXTRA_CONVERSATION);
        inviteMessage = getArguments().getParcelable(EXTRA_INVITE);
        showRightIcon = getArguments().getBoolean(EXTRA_IS_SHOW_RIGHT_ICON, true);
        // The conversation is dereferenced below without a null check, for its target id and in
        // updateHomeButton.
        final Conversation conversation = conversationModel.conversation;
        IMUserInfo userInfo = conversationModel.userInfo;
        // With partner info, systemId comes from it; otherwise systemId keeps its current value
        // until onChatInfoLoaded supplies one.
        if (conversationModel.userInfo != null) {
            systemId = conversationModel.userInfo.systemId;
        } else {
            // A list row whose partner info has not loaded yet: the partner by id until it does.
            userInfo = conversationModel.userInfo = new IMUserInfo();
            userInfo.uid = conversation.getTargetId();
        }

        // The conversation and systemId are passed to the presenter before its partner and
        // activity loads; the binders are given the same userInfo object that later updates
        // modify.
        presenter.setConversation(conversation);
        presenter.loadHistory(true);
        presenter.setSystemId(systemId);
        setTitle(userInfo.nickname);
        textItemBinder.setUserInfo(userInfo);
        dynamicNotifyItemBinder.setUserInfo(userInfo);
        // Draft loading is asynchronous and may put text into the input after initData returns.
        loadDraft();
        updateHomeButton(conversation);
        updateCallButtons();
        presenter.loadPartnerInfo();
        presenter.loadActivities();
        // The first move more than 50 px from the touch-down point closes the keyboard, emoji
        // panel, GIF strip and GIF mode once per gesture, and lifting the finger always closes
        // them too, so a plain tap on the list does so. Returning false lets the RecyclerView
        // still scroll and handle clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getY();
                    touchScrolled = false;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float moveY = event.getY();
                    if (Math.abs(moveY - touchStartY) > 50.0f && !touchScrolled) {

                        KeyboardUtil.hideKeyboard(etInput);
                        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                        touchScrolled = true;
                        gifRecyclerView.setVisibility(View.GONE);
                        if (ivGif.isSelected()) {
                            exitGifMode();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    KeyboardUtil.hideKeyboard(etInput);
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                    gifRecyclerView.setVisibility(View.GONE);
                    if (ivGif.isSelected()) {
                        exitGifMode();
                    }
                }
                return false;
            }
        });
        if (inviteMessage != null) {
            // The invite is handed to the presenter only when one was supplied.
            presenter.saveCustomerMessage(inviteMessage);
        }
    }

    private void updateCallButtons() {
        // The call button needs both non-check mode and systemId 2; the moment button depends only
        // on check mode.
        if (!AppConfig.getInstance().isCheckMode() && systemId == 2) {
            ivCall.setVisibility(View.VISIBLE);
        } else {
            ivCall.setVisibility(View.GONE);
        }
        //审核模式下更多button不显示
        if (AppConfig.getInstance().isCheckMode()) {
            momentButton.setVisibility(View.GONE);
        } else {
            momentButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateHomeButton(Conversation conversation) {
        // Non-private conversations always hide the home button; private ones show it only when
        // showRightIcon is set and otherwise keep the visibility from initWidgets.
        if (conversation.getConversationType() != Conversation.ConversationType.PRIVATE) {
            ibtnHome.setVisibility(View.GONE);
        } else if (showRightIcon) {
            ibtnHome.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RongModel getConversationModel() {
        return conversationModel;
    }

    @Override
    public void showFirstRechargeDialog(String imageUrl) {
        // At most one first-recharge dialog at a time; the field is cleared in its dismiss
        // callback so a later call can show it again. Nothing is shown without a fragment manager.
        if (getFragmentManager() != null && firstRechargeFragment == null) {

            firstRechargeFragment = FirstRechargeDialogFragment.Companion.newInstance(imageUrl,
                    !AppConfig.getInstance().isCheckMode(), this::onFirstRechargeDismissed);
            firstRechargeFragment.show(getFragmentManager(), "firstRechargeDialog");
        }
    }

    private void onFirstRechargeDismissed(DialogInterface dialogInterface) {
        firstRechargeFragment = null;
    }

    private void loadDraft() {
        if (conversationModel.conversation != null) {
            // On success the non-empty draft is stored on the conversation, which isDraftPending
            // compares against, and shown with emoji parsed and the cursor at its end; errors
            // leave the input as it is.
            RongIMClient.getInstance().getTextMessageDraft(conversationModel.conversation.getConversationType(),
                    conversationModel.conversation.getTargetId(), new RongIMClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        conversationModel.conversation.setDraft(s);
                        etInput.setText(EmojiParser.parse(s));
                        etInput.setSelection(s.length());
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    private void postConversationEvent() {
        // Sent on back so listeners receive the model, including any userInfo created or updated
        // here.
        EventBus.getDefault().post(new RongModelEvent(conversationModel));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    protected void initMembers() {
        // Only constructs the presenter; the presenter field itself is assigned only in
        // setPresenter.
        if (presenter == null)
            new RongConversationPresenter(this);
    }

    private void initAdapters() {
        // Text and greet binders open the long-press menu through showMorePopup, and tapping a
        // greet row resends that message.
        textItemBinder = new TextItemBinder(this::showMorePopup);
        greetItemBinder = new SendMessageItemBinder(this::onMessageSelected, this::showMorePopup);
        dynamicItemBinder = new DynamicItemBinder();
        dynamicNotifyItemBinder = new RongDynamicNotifyItemBinder(new RongDynamicNotifyItemBinder.OnNotifyClickListener() {
            @Override
            public void onUserClick(String userId) {
                //动态提示点击
                if (!CommonUtils.isFastDoubleClick()) {
                    ClickMessage clickMessage = new ClickMessage("user");
                    clickMessage.data = userId;
                    ClickMessageBus.getInstance().post(clickMessage);
                }
            }

            @Override
            public void onDynamicClick(long noticeId, long sendTime, String content) {
                //动态新点击
                if (!CommonUtils.isFastDoubleClick()) {
                    ClickMessage clickMessage = ClickMessage.createDynamicMessage(noticeId, sendTime, content);
                    ClickMessageBus.getInstance().post(clickMessage);
                }
            }
        });
        messageAdapter = new MultiTypeAdapter();
        // All five binders render the same Message class; resolveItemBinder chooses one per row.
        messageAdapter.register(Message.class)
                .to(textItemBinder,
                        greetItemBinder,
                        new CustomNotifItemBinder(),
                        dynamicItemBinder, dynamicNotifyItemBinder)
                .withClassLinker(RongConversationFragment::resolveItemBinder);

        // Item animations are off; showMessages refreshes with notifyDataSetChanged.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(messageAdapter);

        //发送gif
        gifAdapter = new MultiTypeAdapter();
        gifAdapter.register(GifModel.class, new GifItemBinder(this::sendGif));
        // Each GIF gets 8 dp above, below and to its left, and only the last item gets 8 dp on its
        // right, so the trailing edge matches the gaps between items.
        gifRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = CommonUtils.dp2px(8);
                outRect.top = CommonUtils.dp2px(8);
                outRect.left = CommonUtils.dp2px(8);
                if (parent.getChildLayoutPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                    outRect.right = CommonUtils.dp2px(8);
                }
            }
        });
        gifRecyclerView.setItemAnimator(null);
        // GIF results scroll horizontally.
        gifRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        gifRecyclerView.setAdapter(gifAdapter);
    }

    private void onMessageSelected(Message item) {
        // Resending goes through the presenter with the original message.
        presenter.resendMessage(item);
    }

    private static Class resolveItemBinder(int position, Message message) {
        // Custom content types are checked first, whatever the direction, so an auto-greet message
        // always uses SendMessageItemBinder; other content splits by direction, received to
        // TextItemBinder and anything else to SendMessageItemBinder.
        if (message.getContent() instanceof CustomNotifMessage) {
            return CustomNotifItemBinder.class;
        } else if (message.getContent() instanceof CustomDynamicMessage) {
            return DynamicItemBinder.class;
        } else if (message.getContent() instanceof CustomDynamicNotifyMessage) {
            return RongDynamicNotifyItemBinder.class;
        } else if (message.getContent() instanceof CustomAutoGreetMessage) {
            return SendMessageItemBinder.class;
        } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            return TextItemBinder.class;
        } else {
            return SendMessageItemBinder.class;
        }
    }

    private void showMorePopup(View anchor, List<String> titles, boolean showCopy, Message message, String content) {
        // A new popup replaces the field on every long press, so dismissMorePopup only reaches the
        // latest one.
        morePopup = new ListPopupWindow(mActivity, null, -1, R.style.IMListPopWindow);
        morePopup.setListSelector(CommonUtils.getResources().getDrawable(R.drawable.bg_im_pop_more_selector));

        ArrayAdapter adapter = new ArrayAdapter<>(mActivity, R.layout.item_message_more,
                titles);
        morePopup.setAdapter(adapter);
        morePopup.setAnchorView(anchor);
        morePopup.setWidth(CommonUtils.dp2px(115));
        // Each item click dismisses the popup before acting.
        morePopup.setOnItemClickListener((parent, view, position, id) -> {
            onMorePopupItemClick(showCopy, content, message, parent, view, position, id);
        });
        morePopup.show();
    }

    private void onMorePopupItemClick(boolean showCopy, String content, Message message, AdapterView parent, View view, int position, long id) {
        morePopup.dismiss();
        // With showCopy, position 0 copies and any other position deletes; without it every
        // position deletes. Example: two titles with showCopy give 0 copy and 1 delete.
        if (showCopy) {
            if (position == 0) {
                copyText(content);
            } else {
                handleMessageAction(message);
            }
        } else {
            handleMessageAction(message);
        }
    }

    private void copyText(String text) {
        // The success toast appears only when ClipboardUtils reports the copy worked.
        if (ClipboardUtils.copy(CommonUtils.getApplicationContext(), text)) {
            CommonUtils.showToast(R.string.im_copy_success);
        }
    }

    private void handleMessageAction(Message item) {
        // The only message action besides copying is deletion through the presenter.
        presenter.deleteMessage(item);
    }

    @Override
    public void setPresenter(ConversationContract.ConversationPresenter presenter) {
        // Sole assignment of the presenter field.
        this.presenter = presenter;
    }

    @Override
    public void scrollToBottom() {
        // Targets the last index of the presenter's list, which must match what the adapter holds.
        recyclerView.scrollToPosition(presenter.getMessages().size() - 1);
        // If no offset has been recorded, the total scroll range seeds maxScrollOffset.
        if (maxScrollOffset <= 0) {
            maxScrollOffset = recyclerView.computeVerticalScrollRange();
            Logger.debug("RongConversationFragment",
                    "mMaxOffsetY:" + maxScrollOffset);
        }
    }

    @Override
    public void scrollToBottomIfNeeded() {

        // Scrolls when nothing has been measured yet or the current offset is within 300 px of the
        // recorded maximum. Example: max 2000 and current 1800 gives 200, so it scrolls; current
        // 1500 gives 500 and the position is kept while the user reads older messages.
        int curY = recyclerView.computeVerticalScrollOffset();
        Logger.debug("RongConversationFragment",
                "mMaxOffsetY:" + maxScrollOffset + " cur:" + curY);

        if (maxScrollOffset == 0 || maxScrollOffset - curY < 300) {
            scrollToBottom();
        }
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * 添加新消息
     */
    @Override
    public void showMessages(List<Message> messages) {
        // Matches reply infos in the new messages against the presenter's pending replies by
        // msgId, copies mfCoinStatus across, removes each matched entry, and stops as soon as the
        // map is empty.
        if (presenter.getPendingReplies().size() > 0) {
            for (Message message : messages) {
                if (presenter.getPendingReplies().size() == 0) {
                    //没有对应的时候就停止遍历
                    break;
                }
                if (message.getContent() instanceof CustomerMessage &&
                        ((CustomerMessage) message.getContent()).getExtra() != null &&
                        ((CustomerMessage) message.getContent()).getExtra().replyInfo != null) {
                    ReplyMsgInfo info = presenter.getPendingReplies()
                            .get(((CustomerMessage) message.getContent()).getExtra().replyInfo.msgId);

                    if (info != null) {
                        ((CustomerMessage) message.getContent()).getExtra().replyInfo.mfCoinStatus = info.mfCoinStatus;
                        //移除对应的键值
                        presenter.getPendingReplies().remove(((CustomerMessage) message.getContent()).getExtra().replyInfo.msgId);
                    }

                }
            }
        }
        // Every binder receives the same list before the adapter swaps it in and redraws all rows.
        textItemBinder.setMessages(messages);
        greetItemBinder.setMessages(messages);
        dynamicItemBinder.setMessages(messages);
        dynamicItemBinder.setUserInfo(conversationModel.userInfo);
        dynamicNotifyItemBinder.setMessages(messages);
        messageAdapter.setItems(messages);
        messageAdapter.notifyDataSetChanged();
        scrollToBottomIfNeeded();
    }

    @Override
    public void setInputEnabled(boolean enable) {
        // 输入框
        rlBottom.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (systemId == 2) {
            ivGift.setVisibility(enable ? View.VISIBLE : View.GONE);
        } else {
            ivGift.setVisibility(View.GONE);
        }
    }

    @Override
    public Activity getHostActivity() {
        return mActivity;
    }

    @Override
    public void onChatInfoLoaded(MsgExtraInfo chatInfo) {
        Logger.info("RongConversationFragment", "loadUserSuccess chatInfo is null:" + (chatInfo == null) + "---systemId = " + systemId);
        if (chatInfo != null) {
            Logger.info("RongConversationFragment", "loadUserSuccess chatInfo.systemId = " + chatInfo.systemId);
            // A changed systemId is pushed to the presenter, the shared userInfo, the binders and
            // the call buttons. Example: starting at 0 and receiving 2 shows the call button
            // outside check mode and the gift icon if the input bar is visible; receiving 1 hides
            // the gift icon.
            if (systemId != chatInfo.systemId) {
                //systemId发生变化
                systemId = chatInfo.systemId;
                presenter.setSystemId(systemId);
                if (conversationModel.userInfo != null) {
                    if (conversationModel.userInfo.systemId != systemId) {
                        conversationModel.userInfo.systemId = systemId;
                        textItemBinder.setUserInfo(conversationModel.userInfo);
                        dynamicItemBinder.setUserInfo(conversationModel.userInfo);
                    }
                }
                updateCallButtons();
                if (systemId == 1) {
                    ivGift.setVisibility(View.GONE);
                } else if (rlBottom.getVisibility() == View.VISIBLE) {
                    ivGift.setVisibility(View.VISIBLE);
                }
            }
            // The title is replaced with the partner's nickname whenever it is supplied, even if
            // systemId did not change.
            if (chatInfo.toUserInfo != null) {
                tvTitle.setText(chatInfo.toUserInfo.nickname);
            }

        }
    }

    @Override
    public void handleGiftPanelIntent() {
        // Opens the gift panel 200 ms later only when the launching intent asked for it and
        // systemId is 2.
        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null
                && bundle.getBoolean(EXTRA_IS_SHOW_GIFT_PANEL, false)
                && systemId == 2) {

            mRootView.postDelayed(this::onGiftPanelDelayed, 200L);
        }
    }

    private void onGiftPanelDelayed() {
        openGiftPanel();
    }

    @Override
    public void showNoBalanceDialog(String rechargeUrl, final boolean audioMode) {
        // An empty rechargeUrl shows nothing, and a dialog already showing is not replaced.
        if (!TextUtils.isEmpty(rechargeUrl)) {
            if (balanceDialog != null && balanceDialog.isShowing())
                return;

            String strNoJump = CommonUtils.getString(com.calridex.audiochat.R.string.no_jump);
            SpannableString ssNoJump = new SpannableString(strNoJump);
            ssNoJump.setSpan(new UnderlineSpan(), 0, strNoJump.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Check mode gets a plain cancel/recharge dialog; otherwise a task-center button and
            // an underlined extra link are added, and only the link uses rechargeUrl, sending it
            // to the presenter when audioMode is true.
            if (AppConfig.getInstance().isCheckMode()) {
                this.balanceDialog = new CommonDialog.CommonDialogBuilder(mActivity)
                        .setMessage(com.calridex.audiochat.R.string.no_balance_audit)
                        .setTitle(com.calridex.audiochat.R.string.call_no_balance_title)
                        .setNegativeText(com.calridex.audiochat.R.string.cancel)
                        .setPositiveText(com.calridex.audiochat.R.string.recharge)
                        .setPositiveListener(RongConversationFragment::goToRechargeListAudit)
                        .build();
            } else {
                this.balanceDialog = new CommonDialog.CommonDialogBuilder(mActivity)
                        .setMessage(com.calridex.audiochat.R.string.no_balance_to_recharge_task_tip)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(com.calridex.audiochat.R.string.call_no_balance_title)
                        .setExtraText(ssNoJump)
                        .setNegativeText(com.calridex.audiochat.R.string.go_task)
                        .setPositiveText(com.calridex.audiochat.R.string.recharge)
                        .setPositiveListener(RongConversationFragment::goToRechargeList)
                        .setNegativeListener(this::goToTaskCenter)
                        .setExtraListener(v -> onRechargeClick(audioMode, rechargeUrl, v))
                        .build();
            }
            // Back cannot close either variant; the gift panel is hidden so the dialog is not
            // covered.
            this.balanceDialog.setCancelable(false);
            this.balanceDialog.show();
            if (giftFragment != null && giftFragment.isPanelVisible()) {
                giftFragment.hide();
            }
        }
    }

    private static void goToRechargeListAudit(View v) {
        // Opens the recharge-list page built from the web domain, using the application context.
        ARouter.getInstance().navigation(ChatNormalService.class).openWebPage(CommonUtils.getApplicationContext(),
                WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL),
                true);

    }

    private static void goToRechargeList(View v) {
        ARouter.getInstance().navigation(ChatNormalService.class).openWebPage(CommonUtils.getApplicationContext(),
                WebConstants.getFullWebMDomain(WebConstants.GET_RECHARGE_LIST_URL),
                true);

    }

    private void goToTaskCenter(View view) {
        Logger.verbose("mmm", "");
        // Opens the task center with false as the last argument, where the recharge pages pass
        // true.
        String url = WebConstants.getFullWebMDomain(WebConstants.GET_TASK_CENTER_URL);
        ARouter.getInstance().navigation(ChatNormalService.class).openWebPage(mActivity,
                url,
                false);
    }

    private void onRechargeClick(boolean audioMode, String rechargeUrl, View v) {
        if (audioMode) {
            presenter.sendRechargeTask(rechargeUrl);
        }
    }

    @Override
    public void showBalance(String balance) {
        // Forwards the balance text to the gift panel once it exists.
        if (giftFragment != null) {
            giftFragment.setBalance(balance);
        }
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    public boolean handleBackPressed() {
        // The first back press only closes an open gift panel and returns false; otherwise the
        // panels and popup close, the trimmed input is saved as the draft, the model is broadcast,
        // and true tells the caller to leave.
        if (giftFragment.isPanelVisible()) {
            giftFragment.hide();
            return false;
        } else {
            if (panelRoot.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
            }
            dismissMorePopup();
            presenter.saveDraft(getInputText());
            postConversationEvent();
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setBackClickListener(OnBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setPanelChangeListener(PanelChangeListener panelChangeListener) {
        this.panelChangeListener = panelChangeListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard and releases the intimacy container when the view goes away.
        KeyboardUtil.hideKeyboard(etInput);
        intimacyViewContainer.release();
    }

    private void notifyPanelChange(int type, boolean switchToPanel, View view) {
        // Types seen here: 1 from the emoji-panel switch, 2 from quick reply, 3 from the keyboard
        // listener. Opening any of them also smooth-scrolls to the last message when the list has
        // rows.
        if (panelChangeListener != null) {
            panelChangeListener.onPanelChange(type, switchToPanel, view);
        }
        if (switchToPanel && messageAdapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    private boolean checkAvatarUploaded(Context context) {
        // Returns true when the user has a picture; otherwise offers the profile editor and
        // returns false so the caller stops.
        if (UserInfoConfig.getInstance().hasPic) {
            return true;
        } else {
            new CommonDialog.CommonDialogBuilder(context)
                    .setMessage(context.getResources().getString(R.string.upload_avatar_befault_release))
                    .setNegativeText(R.string.give_up)
                    .setPositiveText(R.string.upload_now)
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ARouter.getInstance().build("/chat/EditUserInfoActivity").navigation();
                        }
                    })
                    .build().show();
            return false;
        }
    }

    @Override
    public void onUnreadCleared(boolean cleared) {
        // On failure markRead is retried once per second through onRetryTick, each tick counting
        // one try; after 5 tries no more are scheduled. The timer is disposed with the fragment's
        // lifecycle.
        if (!cleared) {
            if (retryCount >= 5) {
                return;
            }
            Observable.timer(1L,
                    TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::onRetryTick,
                            RongConversationFragment::logError);
        }
    }

    private void onRetryTick(Long tick) throws Exception {
        // The count goes up before the retry, so the fifth tick is the last one scheduled.
        retryCount++;
        presenter.markRead();
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    @Override
    public void onVideoCallRequest() {
        //视频通话
        showVideoCallSheet();
    }

    @Override
    public void showUploadAvatarDialog(String msg) {
        // At most one upload dialog at a time; dismissal clears the field so it can be shown
        // again.
        if (uploadAvatarDialog != null)
            return;
        uploadAvatarDialog = new CommonDialog.CommonDialogBuilder(mActivity)
                .setMessage(msg)
                .setNegativeText(R.string.give_up)
                .setPositiveText(R.string.upload_now)
                .setPositiveListener(RongConversationFragment::goToEditProfile)
                .build();
        uploadAvatarDialog.setOnDismissListener(this::onUploadAvatarDismissed);
        uploadAvatarDialog.show();
    }

    private static void goToEditProfile(View view) {
        ARouter.getInstance().build("/chat/EditUserInfoActivity").navigation();
    }

    private void onUploadAvatarDismissed(DialogInterface dialogInterface) {
        uploadAvatarDialog = null;
    }

    @Override
    public void showAuditAvatarDialog() {
        // Unlike the upload dialog, this one is not guarded and may be shown more than once.
        new CommonDialog.CommonDialogBuilder(mActivity)
                .setMessage(CommonUtils.getString(R.string.audit_avatar_before_operate))
                .setNegativeText(R.string.give_up)
                .setPositiveText(R.string.upload_now)
                .setPositiveListener(RongConversationFragment::goToEditProfileFromAudit)
                .build()
                .show();
    }

    private static void goToEditProfileFromAudit(View view) {
        ARouter.getInstance().build("/chat/EditUserInfoActivity").navigation();
    }

    @Override
    public void showChatActivities(List<LinkModel> list) {
        // Shows the activity strip and gives the last message 75 dp of bottom space; each call
        // adds one more such decoration.
        layoutChatActivity.setVisibility(View.VISIBLE);
        layoutChatActivity.setData(list);
        layoutChatActivity.setOnItemClickListener(RongConversationFragment::openUrlItem);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                    outRect.bottom = CommonUtils.dp2px(75);
                }

            }
        });
        messageAdapter.notifyDataSetChanged();
        // Scrolling is posted so it runs after the relayout triggered by the new spacing.
        mRootView.post(this::scrollToBottomDelayed);
    }

    private static void openUrlItem(LinkModel item) {
        // Items without a URL, and fast repeated taps, are ignored.
        if (TextUtils.isEmpty(item.url) || CommonUtils.isFastDoubleClick()) {
            return;
        }

        ARouter.getInstance().build("/chat/UrlActivity")
                .withString("extra_url", item.url).navigation();
    }

    private void scrollToBottomDelayed() {
        scrollToBottom();
    }

    @Override
    public void onAudioCallRequest() {
        //语音
        showAudioCallSheet();
    }

    @Override
    public void reload() {
        // Reloads history with true, the same value initData uses.
        presenter.loadHistory(true);
    }

    @Override
    public void refresh() {
        // Only partner info is reloaded.
        presenter.loadPartnerInfo();
    }

    @SuppressLint("AutoDispose")
    @Override
    public void showGifs(List<GifModel> data, String text) {

        // Results are dropped while paused; an empty result only toasts in GIF mode. Outside GIF
        // mode nothing shows if the input is empty, and any result whose search text no longer
        // equals the input is stale. Example: the search for "cat" returns after the user typed
        // "cats", so it is discarded.
        if (!resumed) {
            return;
        }
        if (data == null || data.size() == 0) {
            if (ivGif.isSelected()) {
                CommonUtils.showToast(R.string.toast_no_gif);
            }
            return;
        }
        if (!ivGif.isSelected() && TextUtils.isEmpty(etInput.getText().toString())) {
            //非gif模式下输入框为空，不显示gif
            return;
        }
        if (!TextUtils.isEmpty(text) && !text.equals(etInput.getText().toString())) {
            //文字有变化 gif不显示
            return;
        }
        // The list is shown from its first item each time.
        gifRecyclerView.setVisibility(View.VISIBLE);
        gifAdapter.setItems(data);
        gifRecyclerView.scrollToPosition(0);
        gifAdapter.notifyDataSetChanged();
    }

    /**
     * 发送gif图
     *
     * @param gifModel
     */
    private void sendGif(GifModel gifModel) {
        presenter.sendGif(gifModel);
        // Clearing the input lets onInputChanged hide the GIF strip once gifMode's one-shot flag
        // has been used.
        etInput.setText("");
    }


    /*********************************亲密*******************************************/
    /**
     * @param intimacy
     * @param intimacyState 为true时播放亲密度svga动画
     * @param showInitAnim  显示亲密度增加数值的动画
     */
    @Override
    public void showIntimacy(@IntRange(from = 1L) int intimacy, boolean intimacyState, boolean showInitAnim) {
        // The intimacy header replaces the title and shows both avatars.
        rlIntimacy.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        ImageLoader.getInstance().builder().placeholder(R.drawable.im_avatar_default)
                .error(R.drawable.im_avatar_default)
                .load(conversationModel.userInfo.headPic)
                .into(mActivity, ivLeft);
        ImageLoader.getInstance().builder().placeholder(R.drawable.im_avatar_default)
                .error(R.drawable.im_avatar_default)
                .load(UserInfoConfig.getInstance().headPic)
                .into(mActivity, ivRight);
        // The stored value only grows; a lower or equal value leaves it unchanged. Example: going
        // from 10 to 15 with showInitAnim shows an increase of "5" and stores 15.
        if (intimacy > intimacyValue) {
            //增加数值动画
            if (showInitAnim) {
                intimacyViewContainer.showIncrease(String.valueOf(intimacy - intimacyValue));
            }
            intimacyValue = intimacy;
            tvIntimacyValue.setText(String.valueOf(intimacy));
        }
        if (intimacyState) {
            // The asset animation plays once, then hides itself and reveals the heart; a parse
            // error leaves the heart hidden unless it was already shown.
            new SVGAParser(mActivity).parse("intimacy.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    svgaIntimacy.setImageDrawable(drawable);
                    svgaIntimacy.setLoops(1);
                    svgaIntimacy.startAnimation();
                    svgaIntimacy.setVisibility(View.VISIBLE);
                    svgaIntimacy.setCallback(new SVGACallback() {
                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onStep(int frame, double percentage) {

                        }

                        @Override
                        public void onFinished() {
                            svgaIntimacy.setVisibility(View.GONE);
                            ivHeart.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onRepeat() {

                        }
                    });
                }

                @Override
                public void onError() {

                }
            });
        } else ivHeart.setVisibility(View.VISIBLE);
    }

    /**
     * @param extra
     * @param intimacyState
     */
    @Override
    public void onUserInfoUpdated(MsgExtraInfo extra, boolean intimacyState) {

        // A positive intimacy goes through showIntimacy without the increase animation; zero or
        // less restores the plain title.
        if (extra.intimacy > 0) {
            showIntimacy(extra.intimacy, intimacyState, false);
        } else {
            rlIntimacy.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnreadCountEvent event) {
        com.orhanobut.logger.Logger.d(("" + event.count));
        if (!isUnRead) {
            ivUnreadChatIcon.setVisibility(event.count > 0 ? View.VISIBLE : View.GONE);
            isUnRead = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewConversationEvent event) {
        Message message = event.message;
        if (message == null || TextUtils.isEmpty(message.getTargetId())) {
            return;
        }
        com.orhanobut.logger.Logger.d(("收到新会话了" + message.getTargetId()));
        if (conversationModel != null && conversationModel.conversation != null) {
            if (!TextUtils.equals(conversationModel.conversation.getTargetId(), message.getTargetId())) {
                ivUnreadChatIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    /**
     * Host hook that replaces the default back behaviour of the title bar's back button.
     */
    public interface OnBackClickListener {
        void onBackClick();
    }

}
