package com.elveza.emlive.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The button of a room's top bar that shows the anchor's ticket (the diamonds received).
 */
public class LoadingButton extends TextView {

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
