/*
 * Builds one equal-width TextView tab per page of a ViewPager, inside a horizontally scrolling
 * LinearLayout, and keeps the selected tab in step with the pager. setViewPager registers a
 * page-change listener that calls select and forwards every event to the optional listener from
 * setOnPageChangeListener. Tab taps only move the pager, so selection comes back through
 * onPageSelected. select recolours the tabs and invalidates, and onDraw paints the underline, the
 * dividers and the indicator from the colour fields. Each setter either reruns select or
 * invalidates, so a change shows at once.
 */
package com.elveza.android.berlin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager, one per page title: a tap selects the page; the selected tab's text
 * takes the selected colour and a line marks it; a line under all tabs and dividers between
 * them are drawn in their own colours.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The index of the selected tab, read by onDraw and by the setters that rerun select. It names
     * no tab when the pager has no pages.
     */
    private int selected;
    private int tabBackground;
    private int indicatorColor = 0xffea5504;
    private int underlineColor = 0xffe5e5e5;
    private int dividerColor = 0xffe5e5e5;
    private int textColor = 0xff666666;
    private int selectTextColor = 0xffea5504;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default. Clearing this flag lets the underline, dividers and
        // indicator be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        tabs.removeAllViews();
        // A pager without an adapter yields no tabs at all.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip, which fills the
            // viewport width because of setFillViewport.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This marks the pager's current page at once, because no onPageSelected arrives for the
        // page already shown.
        select(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(i == selected ? selectTextColor : textColor);
            tab.setSelected(i == selected);
            // A value of 0 means no background was set, so the tabs keep their default one.
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
        }
        invalidate();
    }

    public void setTabBackground(int resId) {
        tabBackground = resId;
        select(selected);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTabSelectTextColor(int color) {
        selectTextColor = color;
        select(selected);
    }

    public void setTextColor(int color) {
        textColor = color;
        select(selected);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(underlineColor);
        // The underline is one density unit high across all tabs, e.g. 3 px at the bottom edge on
        // a density-3 screen.
        canvas.drawRect(0, height - density, tabs.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            View tab = tabs.getChildAt(i);
            // Dividers sit at each tab's right edge except the last, from 30% to 70% of the
            // height: 12 to 28 px for a 40 px strip.
            canvas.drawRect(tab.getRight(), height * 0.3f, tab.getRight() + density, height * 0.7f, paint);
        }
        View current = tabs.getChildAt(selected);
        // getChildAt returns null for an index outside the tabs, so nothing is drawn when no tab
        // matches selected.
        if (current != null) {
            paint.setColor(indicatorColor);
            // The indicator is three density units high and spans exactly the selected tab's
            // width.
            canvas.drawRect(current.getLeft(), height - 3 * density, current.getRight(), height, paint);
        }
    }
}
