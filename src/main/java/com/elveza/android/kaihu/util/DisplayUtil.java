package com.elveza.android.kaihu.util;

import android.content.Context;

/** Sizes of the account-opening pages. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** Density-independent pixels as the screen's pixels. */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
