package com.elveza.android.util.display;

/**
 * Sizes in pixels from dp and sp, as the device's DimenUtil gives them.
 */
public class DimenUtil {

    public static int dpToPx(float dp) {
        return com.elveza.android.util.device.DimenUtil.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int spToPx(float sp) {
        return com.elveza.android.util.device.DimenUtil.spToPx(sp);
    }

    public static int sp2px(float sp) {
        return spToPx(sp);
    }
}
