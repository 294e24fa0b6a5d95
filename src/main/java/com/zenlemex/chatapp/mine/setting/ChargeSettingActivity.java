/*
 * Charge settings screen for video calls; it shows only its title, in a TextView made in code with
 * no layout file.
 */
package com.zenlemex.chatapp.mine.setting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zhima.rrzb.R;

/** The charge settings of video calls: shows its title. */
public class ChargeSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.charge_setting);
        // The title view is the entire content.
        setContentView(title);
    }
}
