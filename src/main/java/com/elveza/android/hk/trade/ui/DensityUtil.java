package com.elveza.android.hk.trade.ui;

import android.content.Context;

/**
 * Sizes of the trade pages in pixels, as the app's {@link com.elveza.android.util.DensityUtil}
 * computes them.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return com.elveza.android.util.DensityUtil.dpToPx(context, dp);
    }
}
