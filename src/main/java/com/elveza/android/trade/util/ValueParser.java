package com.elveza.android.trade.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * How an input with plus and minus buttons reads, steps and shows its value.
 */
public abstract class ValueParser {

    /** The amount one press of plus or minus changes the value by. */
    public abstract BigDecimal getStep();

    /** The decimals the value is shown with. */
    public abstract int getScale();

    /** The value split into its whole part and its decimals (with the point), or null. */
    public String[] splitValue(String value) {
        BigDecimal number = parse(value);
        if (number == null) {
            return null;
        }
        String text = number.setScale(getScale(), RoundingMode.DOWN).toPlainString();
        int dot = text.indexOf('.');
        return dot < 0 ? new String[]{text, ""} : new String[]{text.substring(0, dot), text.substring(dot)};
    }

    /** The value after one press: up, or down (not below zero). */
    public String step(String value, boolean up) {
        BigDecimal number = parse(value);
        if (number == null) {
            number = BigDecimal.ZERO;
        }
        BigDecimal next = up ? number.add(getStep()) : number.subtract(getStep());
        if (next.signum() < 0) {
            next = BigDecimal.ZERO;
        }
        return next.setScale(getScale(), RoundingMode.DOWN).toPlainString();
    }

    protected static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
