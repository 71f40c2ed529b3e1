/*
 * Draws 1px divider lines in a RecyclerView. getItemOffsets reserves one pixel after each row
 * except the last and, when asked, before the first. onDraw paints 1px rectangles into exactly
 * those gaps with the colour resource, so both methods must keep the same conditions. The first
 * and last lines depend on drawFirst and drawLast, which default to false.
 */
package com.elveza.android.gubainfo.qa.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A 1px line between the rows of a vertical (or horizontal) list, in a colour resource; the line
 * above the first row and below the last are drawn only when asked for.
 */
public class QALinearLayoutItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Paint paint = new Paint();
    private int colorRes;
    private boolean drawFirst;
    private boolean drawLast;

    /**
     * Only LinearLayout.VERTICAL means vertical. Any other value draws lines between columns.
     */
    public QALinearLayoutItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    /**
     * This takes a colour resource id, not a colour. It is resolved each time onDraw runs.
     */
    public void setDividerColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setDrawFirstDivider(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    public void setDrawLastDivider(boolean drawLast) {
        this.drawLast = drawLast;
    }

    private boolean vertical() {
        return orientation == LinearLayout.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 5 rows and no flags set, rows 0 to 3 get one pixel after them and row 4 gets none.
        // Setting drawFirst also gives row 0 one pixel before it.
        int before = position == 0 && drawFirst ? 1 : 0;
        int after = position < count - 1 || drawLast ? 1 : 0;
        if (vertical()) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // While the colour resource is 0, the paint keeps whatever colour it already has.
        if (colorRes != 0) {
            paint.setColor(parent.getContext().getResources().getColor(colorRes));
        }
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Views without an adapter position, such as rows being removed, get no line.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // This is the same rule as getItemOffsets, so a line is drawn only where a gap was
            // reserved.
            if (position < count - 1 || drawLast) {
                line(c, child, false);
            }
            if (position == 0 && drawFirst) {
                line(c, child, true);
            }
        }
    }

    private void line(Canvas c, View child, boolean before) {
        if (vertical()) {
            // A line before the row sits in the pixel just above its top edge. A line after the
            // row fills the pixel from its bottom edge down.
            float y = before ? child.getTop() - 1 : child.getBottom();
            c.drawRect(child.getLeft(), y, child.getRight(), y + 1, paint);
        } else {
            float x = before ? child.getLeft() - 1 : child.getRight();
            c.drawRect(x, child.getTop(), x + 1, child.getBottom(), paint);
        }
    }
}
