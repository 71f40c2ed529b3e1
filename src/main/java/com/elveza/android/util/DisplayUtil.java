package com.elveza.android.util;

import android.content.Context;

/**
 * Display sizes, under the name the HK connect holding detail calls: pixels of dips as
 * {@link DensityUtil} computes them.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dipToPx(Context context, float dip) {
        return DensityUtil.dpToPx(context, dip);
    }
}
