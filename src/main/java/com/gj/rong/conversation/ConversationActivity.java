/*
 * Opens a private chat. start packs a RongModel into the Intent. setupFragment creates
 * RongConversationFragment from that extra unless the fragment manager already holds one in the
 * container, and passes on whether the right icon shows, true by default. Back presses are offered
 * to the fragment first, and it decides whether the activity may close.
 */
package com.gj.rong.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.basemodule.utils.FragmentUtils;
import com.gj.rong.R;
import com.gj.rong.bean.RongModel;
import com.gj.rong.fragment.RongConversationFragment;

import io.rong.imlib.model.Conversation;

/** The private chat screen: hosts RongConversationFragment for the RongModel of its extras. */
public class ConversationActivity extends BaseMFragmentActivity {
    public static final String EXTRA_RONG_MODEL = "extra_rong_model";
    private RongConversationFragment fragment;

    public static void start(Context context, RongModel model) {
        context.startActivity(intent(context, model));
    }

    private static Intent intent(Context context, RongModel model) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_RONG_MODEL, model);
        // Starting an activity from a non-Activity context, such as the application, needs a
        // new-task flag or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void setupFragment() {
        // Looking the fragment up first keeps a restored fragment and avoids adding a second copy
        // over it.
        fragment = (RongConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation_container);
        if (fragment == null) {
            RongModel model = getIntent().getParcelableExtra(EXTRA_RONG_MODEL);
            if (model == null) {
                // the start runner hands the partner as a string extra "uid"
                IMUserInfo user = new IMUserInfo();
                user.uid = getIntent().getStringExtra("uid");
                // With only a uid, the uid serves as the shown nickname and as both the target id
                // and title of the private conversation.
                user.nickname = user.uid;
                model = new RongModel(Conversation.obtain(Conversation.ConversationType.PRIVATE, user.uid, user.uid), user);
            }
            fragment = RongConversationFragment.newInstance(model,
                    getIntent().getBooleanExtra(RongConversationFragment.EXTRA_IS_SHOW_RIGHT_ICON, true));
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.conversation_container);
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        // true lets the activity close; false leaves the press with the fragment.
        if (fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
