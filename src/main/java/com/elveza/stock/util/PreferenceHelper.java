/*
 * Each call reads the stored level from the default preferences, clamps it to the arrays' range
 * and picks the matching SP size. The size is then converted to pixels with the current display
 * metrics. Views register on the same preferences to redraw when the level changes.
 */
package com.elveza.stock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.elveza.android.util.AppContext;

/**
 * The quote table's text size setting, kept in the app's default preferences under
 * "hq_table_text_size": 0 small, 1 middle (the default), 2 large.
 */
public class PreferenceHelper {
    public static final String KEY_TABLE_TEXT_SIZE = "hq_table_text_size";
    private static final float[] NAME_SIZES_SP = {14f, 16f, 18f};
    private static final float[] VALUE_SIZES_SP = {15f, 17f, 19f};

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    private static int level() {
        int level = prefs().getInt(KEY_TABLE_TEXT_SIZE, 1);
        // Out-of-range stored values are clamped instead of indexing past the arrays: 5 gives 2
        // (18sp names), and -1 gives 0 (14sp names).
        return Math.max(0, Math.min(NAME_SIZES_SP.length - 1, level));
    }

    private static float sp(float value) {
        Context context = AppContext.getContext();
        // SP units follow the user's system font scale, so the same level can give different pixel
        // sizes on different devices.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    /** The size of the table's texts, in pixels. */
    public static float getTextSize() {
        // Same value as the stock name size.
        return getStockNameTextSize();
    }

    public static float getStockNameTextSize() {
        return sp(NAME_SIZES_SP[level()]);
    }

    public static float getStockValueTextSize() {
        return sp(VALUE_SIZES_SP[level()]);
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
