/*
 * Profile editor screen, reachable through start or its router path. It shows the signed-in user's
 * nickname and the from code it was opened with, formatted by edit_user_info. start without from
 * passes 0, the same default onCreate reads when the extra is missing.
 */
package com.zenlemex.chatapp.mine.edituser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gj.basemodule.model.UserInfoConfig;
import com.zhima.rrzb.R;

/** Editing the signed-in user's profile: shows whose profile and which part it was opened for. */
@Route(path = "/chat/EditUserInfoActivity")
public class EditUserInfoActivity extends AppCompatActivity {
    public static final String EXTRA_FROM = "extra_from";

    public static void start(Activity activity) {
        start(activity, 0);
    }

    /** from: what the editor was opened for (1: the avatar is needed). */
    public static void start(Activity activity, int from) {
        activity.startActivity(new Intent(activity, EditUserInfoActivity.class).putExtra(EXTRA_FROM, from));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // edit_user_info takes the nickname first and the from number second; e.g. from 1 fills
        // the second placeholder with 1.
        text.setText(getString(R.string.edit_user_info, UserInfoConfig.getInstance().nickname,
                getIntent().getIntExtra(EXTRA_FROM, 0)));
        setContentView(text);
    }
}
