package com.elveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A page that scrolls a head (a post) and a list below it (its replies) as one: the list's
 * container is made at least as tall as the page, so that the list can be scrolled to the top.
 */
public class LKHScrollView extends ScrollView {

    public LKHScrollView(Context context) {
        super(context);
    }

    public LKHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the container at least height tall (it grows with its content). */
    public void setContainerHeight(ViewGroup container, int height) {
        if (container != null && container.getMinimumHeight() != height) {
            container.setMinimumHeight(height);
        }
    }
}
