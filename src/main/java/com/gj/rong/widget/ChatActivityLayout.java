/*
 * A vertical list of activity links, rebuilt from scratch on each setData. Each link becomes a
 * text row, and a tap passes that link to whichever listener is set when the tap happens.
 */
package com.gj.rong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gj.rong.model.LinkModel;

import java.util.List;

/** The activity links over the chat: one entry each, a tap opens it. */
public class ChatActivityLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(LinkModel item);
    }

    private OnItemClickListener listener;

    public ChatActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<LinkModel> links) {
        removeAllViews();
        for (LinkModel link : links) {
            TextView item = new TextView(getContext());
            // The label is the url after its last slash, so "x/y/z" shows "z"; with no slash,
            // lastIndexOf gives -1 and the whole url shows.
            item.setText(link.url.substring(link.url.lastIndexOf('/') + 1));
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(link);
                }
            });
            addView(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
