/*
 * Builds a horizontal bar from two TextViews: a title that takes all spare width and a fixed
 * "more" label at the right end. The title comes from android:text in the layout or from setTitle,
 * and a click anywhere on the bar goes to the OnDividerClickListener.
 */
package com.elveza.android.stocktable.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.stock.R;

/**
 * 行情页中一个区块的标题栏：左边是标题（布局中的 android:text），右边是"更多"，点击整条进入该区块的列表。
 */
public class QuoteDividerBar extends LinearLayout {

    public interface OnDividerClickListener {
        void onDividerClick(View v);
    }

    private final TextView titleView;

    public QuoteDividerBar(Context context) {
        this(context, null);
    }

    public QuoteDividerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setBackgroundColor(getResources().getColor(R.color.quote_divider_bar_bg));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(getResources().getColor(R.color.quote_divider_bar_title));
        if (attrs != null) {
            // Reads only android:text from the layout attributes; the TypedArray is recycled right
            // after use.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
        // Width 0 with weight 1 lets the title fill whatever room the "more" label leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView moreView = new TextView(context);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        moreView.setTextColor(getResources().getColor(R.color.quote_divider_bar_more));
        moreView.setText(R.string.quote_divider_more);
        addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnDividerClickListener(final OnDividerClickListener listener) {
        // Passing null removes the click listener; otherwise a click on the bar is forwarded with
        // the bar itself as v.
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDividerClick(v);
            }
        });
    }
}
