/*
 * Hosts a ChatSquareFragment in the containerSquare slot of its layout; start opens it from any
 * Context.
 */
package com.gj.rong.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gj.basemodule.base.BaseMFragmentActivity;
import com.gj.basemodule.utils.FragmentUtils;
import com.gj.rong.R;
import com.gj.rong.fragment.ChatSquareFragment;

/** Test screen: the chat square; a tap on a room enters it. */
public class TestChatSquareActivity extends BaseMFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TestChatSquareActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_chat_square;
    }

    @Override
    public void setupFragment() {
        // After a recreation the fragment manager restores the earlier fragment into this
        // container, so the check keeps a second copy from being added on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.containerSquare) == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), new ChatSquareFragment(), R.id.containerSquare);
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }
}
