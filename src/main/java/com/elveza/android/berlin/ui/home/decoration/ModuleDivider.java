/*
 * Draws a one-pixel separator between the visible children of a RecyclerView: horizontal lines for
 * orientation 1 and vertical lines for any other value. getItemOffsets reserves the pixel beside
 * each item, and onDraw paints into that gap with a Paint coloured from the SkinManager. After a
 * skin change, call refreshSkin and then redraw, or the old colour stays.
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

/** A one-pixel line between the rows of a vertical module list (orientation 1), in the skin's colour. */
public class ModuleDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int orientation;

    public ModuleDivider(Context context, int orientation) {
        this.orientation = orientation;
        refreshSkin();
    }

    public void refreshSkin() {
        paint.setColor(SkinManager.getInstance().getColor(R.color.home_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Orientation 1 reserves one pixel below every item, including the last. Any other value
        // reserves it to the right.
        if (orientation == 1) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The loop stops one short of the child count, so no line follows the last visible child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == 1) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
