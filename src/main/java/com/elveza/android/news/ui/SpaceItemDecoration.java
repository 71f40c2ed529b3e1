package com.elveza.android.news.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around the cells of a grid: half of the horizontal and vertical space (in dp) on each
 * side of a cell.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfHorizontal;
    private final int halfVertical;

    /**
     * @param orientation kept for the callers; the spaces apply to both directions
     */
    public SpaceItemDecoration(Context context, int orientation, float horizontalDp, float verticalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        halfHorizontal = (int) (horizontalDp * density / 2);
        halfVertical = (int) (verticalDp * density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfHorizontal, halfVertical, halfHorizontal, halfVertical);
    }
}
