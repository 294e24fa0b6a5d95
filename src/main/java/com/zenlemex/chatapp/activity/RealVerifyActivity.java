/*
 * Opened by its ARouter path rather than by class. onCreate makes a single TextView holding the
 * real_verify string the whole content view, with no layout file and no further logic.
 */
package com.zenlemex.chatapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zhima.rrzb.R;

/** The real-person verification, route /chat/RealVerifyActivity: shows its title. */
@Route(path = "/chat/RealVerifyActivity")
public class RealVerifyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.real_verify);
        setContentView(title);
    }
}
