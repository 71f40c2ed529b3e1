/*
 * Narrows a single line of text horizontally at draw time so that it fits the view's inner width.
 */
package com.elveza.android.display.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text view that narrows its text to fit its width instead of cutting it off.
 */
public class SimpleScaleTextView extends TextView {

    public SimpleScaleTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public SimpleScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inner width, without padding or compound drawables.
        float available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available > 0 && text != null) {
            // Reset first so the measurement is of the unscaled text, letting it widen again after
            // a shorter text; e.g. 200px of text in 150px draws at scale 0.75.
            getPaint().setTextScaleX(1f);
            float width = getPaint().measureText(text, 0, text.length());
            if (width > available) {
                getPaint().setTextScaleX(available / width);
            }
        }
        super.onDraw(canvas);
    }
}
