/*
 * Spaces the cells of a grid and draws one-pixel lines between them. getItemOffsets splits the
 * horizontal gap evenly across columns and puts the same gap under every cell. onDraw draws a line
 * under each cell that has a row below it, and right of each cell not in the last column. Either
 * kind of line can be turned off. The line colour is read from the current skin.
 */
package com.elveza.android.berlin.ui.home.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.berlin.R;

import skin.lib.SkinManager;

/**
 * Spaces the cells of a grid by the given gap and draws lines between them: horizontal lines
 * between rows and vertical lines between columns, each of which can be turned off.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int space;
    private final Paint paint = new Paint();
    private boolean horizontal = true;
    private boolean vertical = true;

    public GridDivider(Context context, int spanCount, int space) {
        this.spanCount = spanCount;
        this.space = space;
        // The colour is read once here; applySkin or refreshSkin must be called again after a skin
        // change.
        applySkin();
    }

    public GridDivider setShowHorizontalDivider(boolean show) {
        horizontal = show;
        return this;
    }

    public GridDivider setShowVerticalDivider(boolean show) {
        vertical = show;
        return this;
    }

    public GridDivider setHorizontalEnabled(boolean enabled) {
        return setShowHorizontalDivider(enabled);
    }

    public GridDivider setVerticalEnabled(boolean enabled) {
        return setShowVerticalDivider(enabled);
    }

    public void applySkin() {
        paint.setColor(SkinManager.getInstance().getColor(R.color.home_divider));
    }

    public void refreshSkin() {
        applySkin();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The column is the adapter position modulo the span count, which holds only while every
        // item fills one cell.
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // The insets split the gap so every cell loses the same width. With space 30 and spanCount
        // 3, columns 0, 1 and 2 get left/right 0/20, 10/10 and 20/0, each 20 in total, leaving a
        // 30 gap between neighbours.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Every cell keeps the full gap below it, the last row included.
        outRect.bottom = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A line goes under a cell only when a cell exists one row below, so the last row gets
            // none. For example, with 7 items and 3 columns, positions 4 to 6 get no line.
            if (horizontal && position + spanCount < state.getItemCount()) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            }
            // A vertical line goes right of every cell except those in the last column.
            if (vertical && (position + 1) % spanCount != 0) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
