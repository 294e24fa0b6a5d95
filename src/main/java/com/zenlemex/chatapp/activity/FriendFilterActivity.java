/*
 * Loads the shared FilterSettings into the checkbox and the two age fields. Save writes them back,
 * posts FriendInfoChangedEvent so the friends lists reload with the new filter, and closes the
 * screen. Leaving by back changes nothing, because settings are written only in the save handler.
 */
package com.zenlemex.chatapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlemex.chatapp.events.FriendInfoChangedEvent;
import com.zenlemex.chatapp.filter.FilterSettings;
import com.zhima.rrzb.R;

import org.greenrobot.eventbus.EventBus;

/** The friends lists' filter: on or off, and the age range. Saving tells the lists. */
public class FriendFilterActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FriendFilterActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_filter);
        FilterSettings settings = FilterSettings.getInstance();
        CheckBox cbFilter = findViewById(R.id.cbFilter);
        EditText etMin = findViewById(R.id.etMin);
        EditText etMax = findViewById(R.id.etMax);
        cbFilter.setChecked(settings.filterEnabled);
        etMin.setText(String.valueOf(settings.filterMin));
        etMax.setText(String.valueOf(settings.filterMax));
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Written into the singleton that FriendsPresenter.loadFriends reads, so the values
            // must be set before the event is posted.
            settings.filterEnabled = cbFilter.isChecked();
            settings.filterMin = number(etMin);
            settings.filterMax = number(etMax);
            EventBus.getDefault().post(new FriendInfoChangedEvent());
            finish();
        });
    }

    /**
     * Empty or non-digit text gives 0: "25" gives 25, "" gives 0, and "-5" gives 0 because the
     * minus sign is not a digit.
     */
    private static int number(EditText text) {
        return TextUtils.isDigitsOnly(text.getText()) && text.length() > 0 ? Integer.parseInt(text.getText().toString()) : 0;
    }
}
