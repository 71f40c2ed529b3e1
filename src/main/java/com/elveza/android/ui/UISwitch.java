/*
 * Draws an on/off switch as a rounded track with a white knob, and handles its own taps. The on
 * field is all the state: setSwitchState changes it and redraws, and onDraw reads it for the
 * colour and the knob's side. A tap works out the opposite state, keeps it unless notSwitch is
 * set, and passes it to the delegate either way.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap turns it over and tells the delegate, unless it is set not to switch;
 * then the delegate is still told the state the tap asked for, and the switch stays as it is.
 */
public class UISwitch extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private boolean notSwitch;
    private UISwitchDelegate delegate;

    public UISwitch(Context context) {
        this(context, null);
    }

    public UISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener; any other setOnClickListener call would replace it
        // and stop taps from working.
        setOnClickListener(this);
    }

    public void setOnUISwitchDelegate(UISwitchDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSwitchState(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean getSwitchState() {
        return on;
    }

    public void setNotSwitch(boolean notSwitch) {
        this.notSwitch = notSwitch;
    }

    @Override
    public void onClick(View v) {
        // next is taken before any change, so with notSwitch set an off switch stays off and the
        // delegate still gets true.
        boolean next = !on;
        if (!notSwitch) {
            setSwitchState(next);
        }
        if (delegate != null) {
            delegate.onUISwitchDelegate(next);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The size asked for is 50 by 28 dp, which an exact or smaller parent limit overrides
        // through resolveSize.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float radius = h / 2;
        paint.setColor(on ? Color.rgb(0xEA, 0x55, 0x04) : Color.LTGRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the left when off and from the right when on,
        // drawn 3 pixels smaller than the track's half-height.
        float cx = on ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 3, paint);
    }

    public interface UISwitchDelegate {
        void onUISwitchDelegate(boolean isOn);
    }
}
