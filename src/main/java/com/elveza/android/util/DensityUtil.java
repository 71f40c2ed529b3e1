/*
 * Converts dp and sp values to whole pixels with TypedValue.applyDimension and rounds the result.
 * Without a Context, it uses the system resources' display metrics. With a Context, it uses that
 * context's metrics. The many dp and sp names are aliases that all end in the same two
 * conversions. Screen size is also read from the system metrics.
 */
package com.elveza.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Converts dp and sp to pixels and gives the screen's size, from the display's metrics. */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * System resources are used, so these values ignore any configuration of a particular context.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static int apply(int unit, float value, DisplayMetrics metrics) {
        // The result is rounded rather than truncated. For example, 1.5 dp at density 3.0 is 4.5,
        // which rounds to 5 px.
        return Math.round(TypedValue.applyDimension(unit, value, metrics));
    }

    public static int dp2px(float dp) {
        return apply(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int dp2px(Context context, float dp) {
        return apply(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int sp2px(float sp) {
        return apply(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    public static int spToPx(float sp) {
        return sp2px(sp);
    }

    public static int sp(float sp) {
        return sp2px(sp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
