package com.elveza.android.stockpick.table;

import java.math.BigDecimal;

/** Prices and rates of the stock-pick tables, written as text. */
public final class PriceUtil {

    private PriceUtil() {
    }

    /**
     * Compares two numbers written as text (a percent sign and a plus sign are allowed): -1, 0 or
     * 1; a text that is no number throws NumberFormatException.
     */
    public static int compare(String a, String b) {
        return parse(a).compareTo(parse(b));
    }

    /** The number of a text, 0 when it is none. */
    public static double toNumber(String text) {
        try {
            return parse(text).doubleValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static BigDecimal parse(String text) {
        if (text == null) {
            throw new NumberFormatException("no number");
        }
        return new BigDecimal(text.trim().replace("%", "").replace("+", ""));
    }
}
