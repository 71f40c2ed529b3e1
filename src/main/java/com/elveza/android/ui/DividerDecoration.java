/*
 * Draws divider lines for a RecyclerView and reserves room for them, in one of two orientations.
 * getItemOffsets and onDraw apply the same rules, so each line is painted in exactly the space set
 * aside for it. A line goes after every item but the last, before position 0 only when showFirst
 * is set, and after the last item only when showLast is set. Lines span the list's width (or
 * height) less the list's own padding and the paddingStart/paddingEnd inset. The setters only
 * store values and request no redraw.
 */
package com.elveza.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the rows (or, horizontally, the columns) of a list: of a colour resource and a
 * size, inset by a padding at both ends; optionally also before the first and after the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private final Paint paint = new Paint();
    private int colorRes;
    /**
     * In pixels; this is both the gap reserved next to an item and the thickness of the line drawn
     * in it.
     */
    private int size = 1;
    private int paddingStart;
    private int paddingEnd;
    private boolean showFirst;
    private boolean showLast;

    /**
     * @param orientation {@link LinearLayoutManager#VERTICAL} for lines between rows
     */
    public DividerDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setDividerSize(int size) {
        this.size = size;
    }

    public void setPadding(int start, int end) {
        this.paddingStart = start;
        this.paddingEnd = end;
    }

    public void setShowFirstDivider(boolean show) {
        this.showFirst = show;
    }

    /**
     * setDrawFirstDivider and setDrawFirst only forward to setShowFirstDivider, and the two
     * setDrawLast methods forward to setShowLastDivider.
     */
    public void setDrawFirstDivider(boolean draw) {
        setShowFirstDivider(draw);
    }

    public void setDrawFirst(boolean draw) {
        setShowFirstDivider(draw);
    }

    public void setDrawLastDivider(boolean draw) {
        setShowLastDivider(draw);
    }

    public void setDrawLast(boolean draw) {
        setShowLastDivider(draw);
    }

    public void setShowLastDivider(boolean show) {
        this.showLast = show;
    }

    private boolean vertical() {
        return orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position, such as one being removed, keeps the offsets it was
        // given.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // With 3 items and both flags off: position 0 gets 0 before and size after, position 1
        // gets size after, and position 2 gets 0 after, so lines appear only between items.
        int before = position == 0 && showFirst ? size : 0;
        int after = position < count - 1 || showLast ? size : 0;
        if (vertical()) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With colorRes 0 the paint keeps the colour it already has.
        if (colorRes != 0) {
            paint.setColor(parent.getContext().getResources().getColor(colorRes));
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (vertical()) {
                int left = parent.getPaddingLeft() + paddingStart;
                // The line runs from the list's left padding plus paddingStart to its right
                // padding plus paddingEnd.
                int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
                if (position == 0 && showFirst) {
                    // Drawn in the gap that getItemOffsets reserved above position 0, so it does
                    // not cover the child.
                    c.drawRect(left, child.getTop() - size, right, child.getTop(), paint);
                }
                if (position < count - 1 || showLast) {
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + size, paint);
                }
            } else {
                int top = parent.getPaddingTop() + paddingStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - paddingEnd;
                if (position == 0 && showFirst) {
                    c.drawRect(child.getLeft() - size, top, child.getLeft(), bottom, paint);
                }
                if (position < count - 1 || showLast) {
                    c.drawRect(child.getRight(), top, child.getRight() + size, bottom, paint);
                }
            }
        }
    }
}
