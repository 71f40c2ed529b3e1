package com.elveza.android.util.device;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels at the screen's density.
 */
public class DimenUtil {

    public static int dpToPx(float dp) {
        return toInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int spToPx(float sp) {
        return toInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }

    /** Rounds to the nearest whole pixel. */
    public static int toInt(float px) {
        return Math.round(px);
    }
}
