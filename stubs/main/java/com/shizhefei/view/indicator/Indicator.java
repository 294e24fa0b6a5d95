/*
 * Stand-in for shizhefei ViewPagerIndicator 1.1.x (com.shizhefei.view.indicator), which is not
 * served: Indicator, a strip of tabs.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * Declares far fewer members than the library's Indicator.
 */
public interface Indicator {
    /** Styles a tab by how far it is selected (0..1). */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    interface IndicatorAdapter {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    void setAdapter(IndicatorAdapter adapter);

    void setOnTransitionListener(OnTransitionListener listener);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item);

    int getCurrentItem();
}
