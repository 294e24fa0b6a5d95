/*
 * Video-date settings screen that shows only its title, in a TextView built in code with no layout
 * file. start launches it from an Activity.
 */
package com.zenlemex.chatapp.match.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zhima.rrzb.R;

/** The video-date settings: shows its title. */
public class VideoDateSettingActivity extends AppCompatActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VideoDateSettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.video_date_setting);
        // The TextView itself is the whole content view.
        setContentView(title);
    }
}
