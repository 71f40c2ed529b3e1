/*
 * Keeps an optional value, clamped to 0..100, and draws it as an arc over the top half of a circle
 * from left to right, with the rounded value written in the middle. setValue, clearValue and show
 * return the view so calls can be chained. The first two invalidate, so the next onDraw shows
 * their effect.
 */
package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elveza.android.data.DataDefaults;

/**
 * A gauge of a value from 0 to 100: a half ring filled as far as the value, the value written in
 * it; with no value, an empty ring and a placeholder.
 */
public class PanelView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Null means no value: onDraw then draws only the track and DataDefaults.EMPTY_VALUE.
     */
    private Float value;

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(8 * density);
        track.setColor(Color.rgb(0x33, 0x36, 0x3D));
        // fill copies the stroke style and width from track, so it must come after track is set
        // up; only the colour differs.
        fill.set(track);
        fill.setColor(Color.rgb(0xE6, 0x39, 0x46));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(18 * density);
    }

    public PanelView setValue(float value) {
        // A value of 130 becomes 100 and -5 becomes 0, so the fill never sweeps past the half
        // ring.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
        return this;
    }

    public PanelView clearValue() {
        value = null;
        invalidate();
        return this;
    }

    public Float getValue() {
        return value;
    }

    public PanelView show() {
        setVisibility(VISIBLE);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by a full stroke width keeps it
        // from being clipped.
        float inset = track.getStrokeWidth();
        // A half ring needs a width twice its height: on a 300 by 100 px view with an 8 px stroke,
        // size is min(300, 200) - 16 = 184 and left is (300 - 184) / 2 = 58.
        float size = Math.min(getWidth(), getHeight() * 2) - 2 * inset;
        float left = (getWidth() - size) / 2;
        ring.set(left, inset, left + size, inset + size);
        canvas.drawArc(ring, 180, 180, false, track);
        if (value != null) {
            // The sweep is proportional to the value: 50 sweeps 90 degrees and ends at the top.
            canvas.drawArc(ring, 180, 180 * value / 100, false, fill);
        }
        // The baseline is at the circle's centre height, the flat edge of the half ring.
        canvas.drawText(value == null ? DataDefaults.EMPTY_VALUE : String.valueOf(Math.round(value)),
                getWidth() / 2f, inset + size / 2, text);
    }
}
