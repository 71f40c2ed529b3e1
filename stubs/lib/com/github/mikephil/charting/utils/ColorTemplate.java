/* Stand-in for the MPAndroidChart library (not served), written from this app's calls under the library's names; the palette f keeps the short name that the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** A palette of distinct colours for data sets and slices. */
    public static final int[] f = {
            Color.rgb(46, 180, 232), Color.rgb(250, 140, 42), Color.rgb(234, 85, 4),
            Color.rgb(106, 167, 134), Color.rgb(140, 234, 255), Color.rgb(255, 208, 140)
    };
}
