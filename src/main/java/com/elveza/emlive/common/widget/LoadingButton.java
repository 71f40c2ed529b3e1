package com.elveza.emlive.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button that shows its text, or "..." while what it started is loading.
 */
public class LoadingButton extends TextView {

    private CharSequence text;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            text = getText();
            setText("...");
        } else if (text != null) {
            setText(text);
        }
        setEnabled(!loading);
    }
}
