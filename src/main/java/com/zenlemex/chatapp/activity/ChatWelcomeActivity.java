/*
 * Shows the app name centred on a plain TextView built in code, with no layout file; onCreate does
 * nothing else.
 */
package com.zenlemex.chatapp.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zhima.rrzb.R;

/** The app's launcher: the welcome screen with the app's name. */
public class ChatWelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        // CENTER centres the text in the whole window, because setContentView makes the view fill
        // it.
        name.setGravity(Gravity.CENTER);
        name.setText(R.string.app_name);
        setContentView(name);
    }
}
