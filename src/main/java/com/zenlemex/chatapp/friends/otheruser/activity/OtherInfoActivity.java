/*
 * Opens another user's page and shows the user id it was started for. start puts the id under
 * USER_ID, and onCreate reads it back with the same key, so both must keep using that constant.
 * The route path also lets the router open the page.
 */
package com.zenlemex.chatapp.friends.otheruser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zhima.rrzb.R;

/** Another user's page: shows the user id it was opened for. */
@Route(path = "/chat/OtherInfoActivity")
public class OtherInfoActivity extends AppCompatActivity {
    public static final String USER_ID = "USER_ID";

    public static void start(Context context, String uid) {
        context.startActivity(new Intent(context, OtherInfoActivity.class).putExtra(USER_ID, uid));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);
        TextView tvUserId = findViewById(R.id.tvUserId);
        // A missing extra gives null, and the TextView then shows empty text.
        tvUserId.setText(getIntent().getStringExtra(USER_ID));
    }
}
