/*
 * Sets its own height to the height of its first child view, measured with no height limit, and
 * then measures itself with that height as an exact spec.
 */
package com.elveza.android.news.thirdmarket.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可重新测量的viewpager
 * 以对pager内容动态高度
 */
public class MeasuredViewPager extends ViewPager {
    public MeasuredViewPager(Context context) {
        super(context);
    }

    public MeasuredViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // With no child yet, the height stays 0.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The first child is measured with the pager's width spec and an unspecified height,
            // so it reports its full natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
            if (height < 0) {
                height = 0;
            }
        }
        // Passing the child's height as EXACTLY fixes the pager's height to that value, whatever
        // the parent's height spec was.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
