/*
 * Looks up colour and drawable resource ids against the application context held by AppContext. It
 * goes through ContextCompat, so the lookup is the same on older platform versions.
 */
package com.elveza.android.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Colours and drawables of the app's resources.
 */
public class ColorUtil {

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(AppContext.getContext(), colorResId);
    }

    public static Drawable getDrawable(int drawableResId) {
        return ContextCompat.getDrawable(AppContext.getContext(), drawableResId);
    }
}
