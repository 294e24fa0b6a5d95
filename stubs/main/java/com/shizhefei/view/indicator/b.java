/*
 * Stand-in for shizhefei ViewPagerIndicator 1.1.x (com.shizhefei.view.indicator), which is not
 * served: Indicator, a strip of tabs. The callers' obfuscated names are kept: b = Indicator,
 * b.e = Indicator.OnTransitionListener.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface b {
    /** OnTransitionListener: styles a tab by how far it is selected (0..1). */
    interface e {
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

    void setOnTransitionListener(e listener);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item);

    int getCurrentItem();
}
