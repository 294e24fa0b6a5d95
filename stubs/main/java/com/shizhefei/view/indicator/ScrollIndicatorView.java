/*
 * Stand-in for shizhefei ViewPagerIndicator 1.1.x (com.shizhefei.view.indicator): ScrollIndicatorView,
 * a horizontally scrolling row of tabs; a tap selects a tab.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final LinearLayout tabs;
    private OnTransitionListener transitionListener;
    private OnItemSelectedListener selectListener;
    private int current;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getView(i, null, tabs);
            final int position = i;
            tab.setOnClickListener(v -> {
                int pre = current;
                setCurrentItem(position);
                if (selectListener != null) {
                    selectListener.onItemSelected(v, position, pre);
                }
            });
            tabs.addView(tab);
        }
        setCurrentItem(Math.min(current, Math.max(0, adapter.getCount() - 1)));
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        setCurrentItem(current);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        selectListener = listener;
    }

    /**
     * Selecting never scrolls the row, unlike the library, which brings the selected tab into
     * view; the transition percent here is only ever 0 or 1.
     */
    @Override
    public void setCurrentItem(int item) {
        current = item;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == item);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, i == item ? 1f : 0f);
            }
        }
    }

    @Override
    public int getCurrentItem() {
        return current;
    }
}
