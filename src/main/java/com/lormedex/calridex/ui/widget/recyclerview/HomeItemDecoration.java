/*
 * Sets each item's offsets from the GridLayoutManager's span info. Items narrower than a full row
 * get side gaps by column, full-width items get none at the sides, and every item gets spacing
 * below.
 */
package com.lormedex.calridex.ui.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Even gaps of a grid: spacing between columns and below every row, half of it at the edges. */
public class HomeItemDecoration extends RecyclerView.ItemDecoration {
    private final GridLayoutManager layoutManager;
    private final int spacing;

    public HomeItemDecoration(GridLayoutManager layoutManager, int spacing) {
        this.layoutManager = layoutManager;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position keeps its offsets at zero.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();
        if (lookup.getSpanSize(position) < spanCount) {
            int column = lookup.getSpanIndex(position, spanCount);
            // Outer edges take the full spacing and inner sides half, so two neighbours add up to
            // one spacing. For example, with spacing 20 and 3 columns: column 0 gets left 20 and
            // right 10, column 1 gets 10 and 10, and column 2 gets 10 and 20.
            outRect.left = column == 0 ? spacing : spacing / 2;
            outRect.right = column == spanCount - 1 ? spacing : spacing / 2;
        }
        outRect.bottom = spacing;
    }
}
