package com.elveza.android.data;

/**
 * Texts for scaled quote values; see {@link DataDefaults}.
 */
public class DataFormatter {
    public static final String EMPTY_VALUE = DataDefaults.EMPTY_VALUE;

    /** value / 10^scale with the given number of decimals. */
    public static String formatDecimal(long value, int scale, int digits) {
        return DataDefaults.formatDecimal(value, scale, digits);
    }
}
