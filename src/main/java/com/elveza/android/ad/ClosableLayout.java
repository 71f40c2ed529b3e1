/*
 * A FrameLayout that places a square close button at its top right, above its other children, and
 * calls the OnCloseListener when the button is tapped. The ad itself is added as a child by the
 * caller or by inflation.
 */
package com.elveza.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Holds an ad with a small close button at its top right; the button tells its listener. */
public class ClosableLayout extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private final TextView closeButton;
    private OnCloseListener onCloseListener;

    public ClosableLayout(Context context) {
        this(context, null);
    }

    public ClosableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0x99000000);
        closeButton.setGravity(Gravity.CENTER);
        // Eighteen density-independent pixels per side.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing; the layout does not hide itself.
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children inflated from XML are added after the button made in the constructor and would
        // draw over it, so this moves the button back on top.
        closeButton.bringToFront();
    }

    public void setCloseVisible(boolean visible) {
        // Hidden with GONE, so the button also stops taking taps.
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }
}
