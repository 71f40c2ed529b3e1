/*
 * Restyles the tabs of GubaTabBarBase: the checked tab's text is set in CHECKED and all others in
 * NORMAL, and an underline is drawn after the children are drawn. Both run again whenever the base
 * class reports a change in its tabs.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** The message page's tabs: the checked one in the accent colour and underlined. */
public class GubaMessageTabBar extends GubaTabBarBase {

    private static final int NORMAL = 0xff666666;
    private static final int CHECKED = 0xffea5504;
    private final Paint paint = new Paint();

    public GubaMessageTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(CHECKED);
    }

    @Override
    protected void onTabsChanged() {
        super.onTabsChanged();
        // The cast relies on every child being a TextView, which holds for tabs added by
        // setTabTitles.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == checked ? CHECKED : NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // checked can point past the last tab after new titles are set; getChildAt then gives null
        // and no line is drawn.
        View tab = checked >= 0 ? getChildAt(checked) : null;
        if (tab != null) {
            float line = 2 * getResources().getDisplayMetrics().density;
            // The line spans the middle half of the tab and is 2 dp high at the bar's bottom; for
            // a tab from 0 to 200 px it runs from 50 to 150.
            canvas.drawRect(tab.getLeft() + tab.getWidth() / 4f, getHeight() - line, tab.getRight() - tab.getWidth() / 4f, getHeight(), paint);
        }
    }
}
