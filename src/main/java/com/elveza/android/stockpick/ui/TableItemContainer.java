package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The scrolling part of a table row: a row of cells that may be wider than the container; its
 * content is moved sideways by {@link #scrollTo}, in step with the other rows and the header.
 */
public class TableItemContainer extends LinearLayout {

    public TableItemContainer(Context context) {
        super(context);
    }

    public TableItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cells' width in all, with the container's padding. */
    public int getContentWidth() {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).weight > 0) {
                // Cells shared out by weight fill the container as in any row.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }
        // The cells keep their own widths, however narrow the container is.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        int range = getContentWidth() - getWidth();
        return direction < 0 ? getScrollX() > 0 : getScrollX() < range;
    }
}
