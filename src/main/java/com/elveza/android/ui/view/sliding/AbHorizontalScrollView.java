package com.elveza.android.ui.view.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of a sliding tab bar; it tells its listener when it reaches an edge.
 */
public class AbHorizontalScrollView extends HorizontalScrollView {

    /** whichSide: -1 at the left edge, 1 at the right edge, 0 in between. */
    public interface OnScrollToBorderListener {
        void onScrollToBorder(int whichSide);
    }

    private OnScrollToBorderListener borderListener;

    public AbHorizontalScrollView(Context context) {
        super(context);
    }

    public AbHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBorderListener(OnScrollToBorderListener listener) {
        borderListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (borderListener != null) {
            int range = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
            borderListener.onScrollToBorder(l <= 0 ? -1 : l >= range ? 1 : 0);
        }
    }
}
