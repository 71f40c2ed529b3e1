package com.elveza.android.porfolio.util;

import java.util.Locale;

/** Texts of portfolio numbers. */
public final class PfFormatUtil {

    private PfFormatUtil() {
    }

    /**
     * A rate in percent with two decimals and "%": a rise gets a "+" unless noPlus; text that is no
     * number is shown as "--".
     */
    public static String formatRate(String rate, boolean noPlus) {
        double value;
        try {
            value = Double.parseDouble(rate);
        } catch (RuntimeException e) {
            return "--";
        }
        return (value > 0 && !noPlus ? "+" : "") + String.format(Locale.US, "%.2f%%", value);
    }
}
