/*
 * Draws an orange ring whose sweep follows a clamped pull progress, or, in state 1, a 270-degree
 * arc that spins by scheduling its own redraw every 30 ms. setProgress and setState only store a
 * value and invalidate. All geometry is worked out in onDraw from the current size.
 */
package com.elveza.android.ui.ptrlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that fills up as the list is pulled (progress 0 to 100) and turns while refreshing
 * (state 1).
 */
public class EMRefreshIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int state;
    /**
     * Start angle of the spinning arc in degrees, advanced by 10 on each frame and kept in 0..359.
     */
    private float rotation;

    public EMRefreshIndicator(Context context) {
        this(context, null);
    }

    public EMRefreshIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0xEA, 0x55, 0x04));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full ring and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** 1 while refreshing, 0 otherwise. */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width but at least 2 px; for example, 36 px wide gives 3.
        // The oval is inset by the stroke so the line is not clipped at the edges.
        float stroke = Math.max(2, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        if (state == 1) {
            canvas.drawArc(oval, rotation, 270, false, paint);
            rotation = (rotation + 10) % 360;
            // The spin continues only while state stays 1; after setState(0) the next draw posts
            // nothing more.
            postInvalidateDelayed(30);
        } else {
            // Starts at the top (-90) and sweeps clockwise; progress 25 gives a 90-degree arc.
            canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
        }
    }
}
