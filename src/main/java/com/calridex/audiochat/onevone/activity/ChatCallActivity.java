/*
 * Opened through start, which CallService uses for an incoming call; the base class calls
 * initListeners and then initData, which reads the extras, fills the screen and registers with
 * ChatCallManager and EventBus. Requests go out through CallCommands and the answers come back as
 * EventBus events: both accept events lead to begin, while refusal, cancel and manager errors
 * close the screen. ChatCallManager's callbacks update the timer and the remote video.
 * CallSession's current call decides whether hanging up stops a call or cancels a request, and
 * onDestroy undoes every registration before releasing the call.
 */
package com.calridex.audiochat.onevone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calridex.audiochat.R;
import com.calridex.audiochat.onevone.api.CallApi;
import com.calridex.audiochat.onevone.api.CallSession;
import com.calridex.audiochat.onevone.common.ChatCallManager;
import com.calridex.audiochat.onevone.constant.AcceptCallEvent;
import com.calridex.audiochat.onevone.constant.CancelCallEvent;
import com.calridex.audiochat.onevone.constant.OnAcceptCallEvent;
import com.calridex.audiochat.onevone.constant.RefuseCallEvent;
import com.calridex.audiochat.onevone.models.OVOAcceptCallModel;
import com.calridex.audiochat.onevone.models.Person;
import com.calridex.audiochat.onevone.socket.CallCommands;
import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.rong.fragment.FirstRechargeDialogFragment;
import com.gj.rong.observer.BaseObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.Disposable;
import tv.zenlemex.core.util.CommonUtils;

/**
 * The call screen: the other user's name, the call time, mute, speaker, camera and hang up; for an
 * incoming call accept and refuse first. The call starts when it is taken (by the other user, or by
 * my accept going through) and ends when either side hangs up.
 */
public class ChatCallActivity extends BaseMFragmentActivity implements ChatCallManager.CallListener {
    /**
     * Only MODE_INCOMING shows accept and refuse; any other value, or a missing extra, is treated
     * as outgoing by initData.
     */
    public static final int MODE_INCOMING = 1;
    public static final int MODE_OUTGOING = 2;
    /**
     * Keys shared by start and initData. If one side is renamed alone, initData falls back to its
     * defaults: a voice call, outgoing, and a null uid.
     */
    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_VOICE = "voice";

    /**
     * This screen adds itself as the manager's callback in initData and removes itself in
     * onDestroy.
     */
    private final ChatCallManager manager = ChatCallManager.getInstance();
    private String peerUid;
    private boolean isVoice;
    private TextView tvName;
    private TextView tvState;
    private TextureView remoteView;
    /**
     * Kept so onDestroy can end the name lookup; it stays null until onSubscribe runs.
     */
    private Disposable userInfo;

    public static void start(Context context, String uid, int mode, boolean isVoice) {
        // A Service is not an activity context, so Android needs FLAG_ACTIVITY_NEW_TASK for
        // CallService's start call to work.
        Intent intent = new Intent(context, ChatCallActivity.class)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_VOICE, isVoice)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_call;
    }

    @Override
    protected void initListeners() {
        // The base class runs this before initData, so these views exist when initData fills them.
        // peerUid is still null here, but the click lambdas read it only when tapped.
        tvName = findViewById(R.id.tvName);
        tvState = findViewById(R.id.tvState);
        remoteView = findViewById(R.id.remoteView);
        // Accepting only sends the command; the screen changes when OnAcceptCallEvent comes back
        // and begin runs.
        findViewById(R.id.btnAccept).setOnClickListener(v -> CallCommands.sendAcceptCall(peerUid));
        findViewById(R.id.btnRefuse).setOnClickListener(v -> {
            CallCommands.sendRefuseCall(peerUid, null);
            // The screen closes without waiting for the server to confirm the refusal.
            finish();
        });
        findViewById(R.id.btnHangUp).setOnClickListener(v -> hangUp());
        findViewById(R.id.btnMute).setOnClickListener(v -> {
            // The alpha is read back from the manager after the toggle. For example, with the mic
            // on, a tap disables it and the button fades to 0.5.
            manager.setMicEnabled(!manager.isMicEnabled());
            v.setAlpha(manager.isMicEnabled() ? 1f : 0.5f);
        });
        findViewById(R.id.btnSpeaker).setOnClickListener(v -> {
            manager.setSpeakerOn(!manager.isSpeakerOn());
            v.setAlpha(manager.isSpeakerOn() ? 1f : 0.5f);
        });
        findViewById(R.id.btnCamera).setOnClickListener(v -> {
            manager.setLocalVideoOn(!manager.isLocalVideoOn());
            v.setAlpha(manager.isLocalVideoOn() ? 1f : 0.5f);
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        peerUid = getIntent().getStringExtra(EXTRA_UID);
        // Without the extra the call is treated as voice, so the camera and remote view stay
        // hidden in begin.
        isVoice = getIntent().getBooleanExtra(EXTRA_VOICE, true);
        boolean incoming = getIntent().getIntExtra(EXTRA_MODE, MODE_OUTGOING) == MODE_INCOMING;
        manager.registerMessageListeners();
        manager.setVideoCall(!isVoice);
        manager.setPeerInfo(peerUid, true);
        manager.addCallback(this);
        EventBus.getDefault().register(this);

        // An outgoing call shows the waiting text; an incoming one shows voice or video text,
        // depending on isVoice.
        tvState.setText(!incoming ? R.string.call_waiting
                : isVoice ? R.string.call_incoming_voice : R.string.call_incoming_video);
        findViewById(R.id.btnAccept).setVisibility(incoming ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnRefuse).setVisibility(incoming ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnHangUp).setVisibility(incoming ? View.GONE : View.VISIBLE);
        // The raw uid shows until the lookup's onNext replaces it with the nickname; if no Person
        // arrives, the uid stays.
        tvName.setText(peerUid);
        CallApi.getInstance().getUserInfo(peerUid).subscribe(new BaseObserver<Person>() {
            @Override
            public void onSubscribe(Disposable d) {
                userInfo = d;
            }

            @Override
            public void onNext(Person person) {
                tvName.setText(person.nickname);
            }
        });
    }

    /** The call was taken: the media room opens and the tools show. */
    private void begin(int logId) {
        findViewById(R.id.btnAccept).setVisibility(View.GONE);
        findViewById(R.id.btnRefuse).setVisibility(View.GONE);
        findViewById(R.id.btnHangUp).setVisibility(View.VISIBLE);
        findViewById(R.id.llTools).setVisibility(View.VISIBLE);
        // Only a video call shows the camera button and remote view; for a voice call they stay
        // gone.
        findViewById(R.id.btnCamera).setVisibility(isVoice ? View.GONE : View.VISIBLE);
        remoteView.setVisibility(isVoice ? View.GONE : View.VISIBLE);
        // The logId comes from whichever accept model triggered begin, on the caller's or the
        // callee's side.
        manager.startCall(logId);
    }

    private void hangUp() {
        // A non-null model means the call was taken, so it is stopped by its logId; null means it
        // was not answered yet, so the request is cancelled. Either way the screen closes at once.
        OVOAcceptCallModel call = CallSession.getInstance().getCallModel();
        if (call != null) {
            CallCommands.sendStopCall(call.logId, null);
        } else {
            CallCommands.sendCancelCall(null);
        }
        finish();
    }

    /**
     * MAIN delivery puts begin on the UI thread, where it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccepted(AcceptCallEvent event) {
        begin(event.model.logId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptDone(OnAcceptCallEvent event) {
        begin(event.model.logId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefused(RefuseCallEvent event) {
        CommonUtils.showToast(R.string.call_refused);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelled(CancelCallEvent event) {
        CommonUtils.showToast(R.string.call_peer_cancelled);
        finish();
    }

    @Override
    public void onCallTimeUpdated(String timeStr) {
        // The text is posted to the UI thread, so this callback may arrive on any thread.
        runOnUiThread(() -> tvState.setText(timeStr));
    }

    @Override
    public void onStreamChanged(String streamId, boolean isPublish) {
        // Every stream reported here is played in the one remoteView.
        manager.playStreamVideo(streamId, remoteView);
    }

    /** closed: the other user's camera is off. */
    @Override
    public void onRemoteVideoToggled(boolean closed) {
        // INVISIBLE keeps the view's place in the layout, unlike GONE.
        remoteView.setVisibility(closed ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean onCallEvent(int event, String msg) {
        CommonUtils.showToast(msg);
        // Any event the manager reports this way shows its text and ends the screen.
        finish();
        return true;
    }

    @Override
    public void onCallMessage(String message) {
        CommonUtils.showToast(message);
    }

    @Override
    public void onMissCoinImage(String img) {
        // The dialog shows the given image; its dismiss callback does nothing.
        FirstRechargeDialogFragment.Factory.create(img, true, dialog -> { })
                .show(getSupportFragmentManager(), "firstRechargeDialog");
    }

    @Override
    public void onCallReset() {
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late onNext from setting the name on a destroyed screen.
        if (userInfo != null) {
            userInfo.dispose();
        }
        // The callback and EventBus registrations are removed before the release, so nothing that
        // follows reaches this screen.
        manager.removeCallback(this);
        EventBus.getDefault().unregister(this);
        manager.releaseCallResources();
        super.onDestroy();
    }
}
