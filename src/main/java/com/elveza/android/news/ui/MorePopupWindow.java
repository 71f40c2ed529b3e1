/*
 * Builds a popup menu of two text rows, collect and report, in a white vertical layout. Callers
 * take the rows through the getters to attach their actions, change the collect label with
 * setCollected, and open or close the menu with toggle. The transparent background, outside
 * touches and focus let a tap outside the menu close it.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.news.R;

/**
 * The "more" menu of an article's bottom bar: collect (or cancel the collect) and report.
 */
public class MorePopupWindow extends PopupWindow {

    private final TextView collectView;
    private final TextView reportView;

    public MorePopupWindow(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(context.getResources().getColor(R.color.white));
        collectView = newItem(context, context.getString(R.string.collect));
        reportView = newItem(context, context.getString(R.string.news_report));
        content.addView(collectView);
        content.addView(reportView);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent. With outside touches enabled, a tap outside closes the
        // menu, and focus lets the back key close it too.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private static TextView newItem(Context context, String text) {
        TextView item = new TextView(context);
        // 12 dp in pixels; the row's side padding is twice that.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setText(text);
        item.setTextColor(context.getResources().getColor(R.color.news_title_text));
        return item;
    }

    public TextView getCollectView() {
        return collectView;
    }

    public TextView getReportView() {
        return reportView;
    }

    public void setCollected(boolean collected) {
        // Only the label changes, between cancel-collect and collect; the click action stays
        // whatever the caller set through getCollectView.
        collectView.setText(collected ? R.string.cancel_collect : R.string.collect);
    }

    /** Shows the menu above the anchor, or closes it when it is shown. */
    public void toggle(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            // With BOTTOM | RIGHT, the menu is right-aligned and raised from the window's bottom
            // edge by the anchor's height, so it sits just above a bottom bar of that height.
            showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, anchor.getHeight());
        }
    }
}
