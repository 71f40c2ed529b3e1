package com.elveza.android.common.presenter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The entrust arithmetic under the names the HK and credit presenters use: a part of the
 * available quantity in whole lots, a typed quantity cut to lots, and a price raised or lowered
 * by a percent.
 */
public interface AmountCalculatorContract extends EntrustCalculator {

    default String getQuantityByRatio(String available, int ratio, String lot) {
        return calcMaxQuantity(available, ratio, lot);
    }

    default String normalizeQuantity(String quantity, String lot) {
        return calcInputQuantity(quantity, lot);
    }

    default String adjustQuantity(String quantity, String lot) {
        return calcInputQuantity(quantity, lot);
    }

    /** The price raised by a percent, to the decimals given ("" when there is no price). */
    default String raisePrice(String percent, int decimals, String price) {
        return stepPrice(price, percent, decimals, 1);
    }

    default String lowerPrice(String percent, int decimals, String price) {
        return stepPrice(price, percent, decimals, -1);
    }

    /** The whole lots of a quantity available (as the credit presenters ask the most). */
    default String getMaxQuantity(String available, String lot) {
        return calcMaxQuantity(available, 1, lot);
    }

    /** A price raised by a number of ticks (0.01 when no tick is given). */
    default String increasePrice(String price, int ticks, String tick) {
        return stepTicks(price, ticks, tick);
    }

    default String decreasePrice(String price, int ticks, String tick) {
        return stepTicks(price, -ticks, tick);
    }

    static String stepTicks(String price, int ticks, String tick) {
        try {
            BigDecimal size = new BigDecimal(tick == null || tick.trim().isEmpty() ? "0.01" : tick.trim());
            BigDecimal stepped = new BigDecimal(price.trim()).add(size.multiply(BigDecimal.valueOf(ticks)));
            return stepped.max(BigDecimal.ZERO).setScale(size.scale(), RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String stepPrice(String price, String percent, int decimals, int direction) {
        try {
            BigDecimal last = new BigDecimal(price.trim());
            BigDecimal step = last.multiply(new BigDecimal(percent.trim())).divide(BigDecimal.valueOf(100 * direction));
            return last.add(step).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
