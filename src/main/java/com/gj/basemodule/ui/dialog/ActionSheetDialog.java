/*
 * Builds a dialog anchored to the bottom of the screen that holds a vertical list of text rows.
 * builder() must run first, because it creates the dialog and the list that every other method
 * uses; rows are then added in order, and show() displays them.
 */
package com.gj.basemodule.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.zenlemex.core.util.CommonUtils;

/** A sheet of choices at the bottom of the screen. */
public class ActionSheetDialog {
    /**
     * Maps each choice to the text color of its row.
     */
    public enum SheetItemColor {
        BLACK(Color.BLACK), RED(Color.RED), BLUE(Color.BLUE);

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.setContentView(items);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, int icon, OnSheetItemClickListener listener) {
        // Numbers rows from 1 in the order they are added: the first row reports 1, the third
        // reports 3.
        int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color.color);
        // An icon of 0 leaves the row without a drawable on its left.
        item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        item.setCompoundDrawablePadding(CommonUtils.dp2px(8));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(CommonUtils.dp2px(16), 0, 0, 0);
        // Each row closes the sheet first, then reports its number.
        item.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(which);
        });
        // Rows fill the width at a fixed height of 50 dp.
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(50)));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
