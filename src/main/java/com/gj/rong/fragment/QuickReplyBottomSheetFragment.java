/*
 * Shows the quick-reply phrases as a bottom sheet of tappable rows built in code, with no layout
 * file. onCreateView makes one padded TextView per phrase that GreetingFactory returns. A tap
 * passes the phrase to the reply listener and dismisses the sheet, and onDismiss then forwards to
 * the dismiss listener. The reply listener must be set before any row can be tapped; the dismiss
 * listener may be left unset.
 */
package com.gj.rong.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gj.rong.model.Greeting;
import com.gj.rong.model.GreetingFactory;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import tv.zenlemex.core.util.CommonUtils;

/** The quick replies (GreetingFactory's list): a tap hands the phrase on and closes the sheet. */
public class QuickReplyBottomSheetFragment extends BottomSheetDialogFragment {
    public interface OnReplySelectedListener {
        void onReplySelected(String content);
    }

    private OnReplySelectedListener replyListener;
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnReplySelectedListener(OnReplySelectedListener listener) {
        replyListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // A fresh empty list is passed to the factory each time the view is created, and the rows
        // come from whatever list it returns.
        for (Greeting greeting : GreetingFactory.createGreetingList(new ArrayList<>())) {
            TextView item = new TextView(inflater.getContext());
            item.setText(greeting.content);
            // 16dp on the sides and 12dp top and bottom, converted to pixels for the screen
            // density.
            item.setPadding(CommonUtils.dp2px(16), CommonUtils.dp2px(12), CommonUtils.dp2px(16), CommonUtils.dp2px(12));
            item.setOnClickListener(v -> {
                replyListener.onReplySelected(greeting.content);
                // Closes the sheet after the phrase is handed on; this dismissal also runs
                // onDismiss below.
                dismiss();
            });
            list.addView(item);
        }
        return list;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The super call runs first so the dialog fragment finishes its own dismissal before the
        // outside listener runs; the listener is optional, hence the null check.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
