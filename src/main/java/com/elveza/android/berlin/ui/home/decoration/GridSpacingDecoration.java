package com.elveza.android.berlin.ui.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.util.DensityUtil;

/** Even spacing around the cells of a grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public GridSpacingDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = DensityUtil.dp2px(context, 6);
    }

    /** The spacing has no colour of its own: nothing changes with the skin. */
    public void applySkin() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}
