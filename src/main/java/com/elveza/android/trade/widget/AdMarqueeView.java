package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-share entry page's line of notices: an {@link AutoScrollTextView} by the name that page
 * uses.
 */
public class AdMarqueeView extends AutoScrollTextView {

    /** Told of the link of the notice tapped. */
    public interface SkipListener extends OnSkipListener {
    }

    public AdMarqueeView(Context context) {
        super(context);
    }

    public AdMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
