/*
 * Keeps its own list of view-tree nodes and paints each visible node as a red 2-pixel outline over
 * the page. updateViewTree replaces the list and asks for a redraw, and onDraw maps each node's
 * screen bounds into this view's own coordinates.
 */
package com.elveza.android.lib.tracking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.lib.tracking.data.TrackViewEntity;
import com.elveza.android.lib.tracking.data.UploadViewEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Laid over a page in visual config mode: frames each view of the page's view tree, so that the
 * user sees what can be configured.
 */
public class TrackFloatView extends View {
    private final Paint paint = new Paint();
    /**
     * Holds a separate list, so clearing the entity's list later does not empty what is drawn.
     */
    private final List<TrackViewEntity> tree = new ArrayList<>();

    public TrackFloatView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void updateViewTree(UploadViewEntity entity) {
        tree.clear();
        // A null entity leaves the list empty, which clears the overlay.
        if (entity != null) {
            tree.addAll(entity.viewTreeList);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] origin = new int[2];
        // Node bounds are screen coordinates; subtracting this view's screen origin places them,
        // e.g. a node at (100, 300) with the view at (0, 75) is drawn at (100, 225).
        getLocationOnScreen(origin);
        for (TrackViewEntity node : tree) {
            if (node.visible && node.width > 0 && node.height > 0) {
                float left = node.left - origin[0];
                float top = node.top - origin[1];
                canvas.drawRect(left, top, left + node.width, top + node.height, paint);
            }
        }
    }
}
