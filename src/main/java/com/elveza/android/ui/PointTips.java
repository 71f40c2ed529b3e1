/*
 * Measures and draws a centred row of pointSize dots, each in a slot four radii wide. The dot at
 * index current uses selectedRes and every other dot uses normalRes. When the resource is 0, a
 * plain circle is drawn instead. Each setter stores its value and redraws; setPointSize also
 * requests a new layout, since it changes the width.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled in a stronger colour.
 */
public class PointTips extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The number of dots.
     */
    private int pointSize;
    /**
     * An index outside 0 to pointSize-1 leaves every dot drawn as normal.
     */
    private int current;
    private int normalRes;
    private int selectedRes;

    public PointTips(Context context) {
        super(context);
    }

    public PointTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    /** Draws each dot with this drawable (0: a grey circle). */
    public void setPointResNormal(int resId) {
        this.normalRes = resId;
        invalidate();
    }

    /** Draws the current page's dot with this drawable (0: an orange circle). */
    public void setPointResSelected(int resId) {
        this.selectedRes = resId;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    private float radius() {
        // 3 dp in pixels.
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A dot is 2r wide with a 2r gap; at density 2, r is 6, so 5 dots need 120 px plus
        // padding, and the height is 24 px plus padding.
        int w = (int) (pointSize * radius() * 4) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius() * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // Centres the row in the measured width; the first dot's centre sits half a slot (2r) in.
        float start = (getWidth() - pointSize * r * 4) / 2 + r * 2;
        for (int i = 0; i < pointSize; i++) {
            float x = start + i * r * 4;
            int res = i == current ? selectedRes : normalRes;
            if (res != 0) {
                // The drawable is loaded again on each draw and fitted to the dot's square.
                Drawable dot = getResources().getDrawable(res);
                dot.setBounds((int) (x - r), (int) (getHeight() / 2f - r), (int) (x + r), (int) (getHeight() / 2f + r));
                dot.draw(canvas);
                continue;
            }
            paint.setColor(i == current ? Color.rgb(234, 85, 4) : Color.rgb(200, 200, 200));
            canvas.drawCircle(x, getHeight() / 2f, r, paint);
        }
    }
}
