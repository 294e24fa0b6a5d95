/*
 * Opened by its ARouter path rather than by class. onCreate makes a single TextView holding the
 * release_dynamic string the whole content view, with no layout file and no further logic.
 */
package com.zenlemex.chatapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zhima.rrzb.R;

/** Posting a moment, route /chat/ReleaseDynamicActivity: shows its title. */
@Route(path = "/chat/ReleaseDynamicActivity")
public class ReleaseDynamicActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.release_dynamic);
        setContentView(title);
    }
}
