package com.elveza.android.ui.view.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of a sliding tab bar.
 */
public class AbHorizontalScrollView extends HorizontalScrollView {

    public AbHorizontalScrollView(Context context) {
        super(context);
    }

    public AbHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
