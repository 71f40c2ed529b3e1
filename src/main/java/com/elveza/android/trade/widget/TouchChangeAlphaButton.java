/*
 * Lowers its alpha on touch down and restores full opacity on up or cancel, then passes the event
 * on to TextView so clicks still work.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text button that fades while pressed.
 */
public class TouchChangeAlphaButton extends TextView {

    private float touchedAlpha = 0.5f;

    public TouchChangeAlphaButton(Context context) {
        this(context, null);
    }

    public TouchChangeAlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes TextView keep receiving the touch sequence through up or cancel,
        // which restore the alpha.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(touchedAlpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        }
        // Other actions, such as move, leave the alpha as it is.
        return super.onTouchEvent(event);
    }

    /** The alpha while pressed. */
    public void setTouchedAlpha(float alpha) {
        this.touchedAlpha = alpha;
    }
}
