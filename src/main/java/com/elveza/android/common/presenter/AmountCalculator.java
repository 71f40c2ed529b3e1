/*
 * Turns typed or available quantities into whole lots, and prices into entrust amounts, using
 * BigDecimal values read from strings. Each quantity method goes through lots, which cuts down to
 * a multiple of the lot. Each amount method multiplies price by quantity, then adds or subtracts
 * the fee share before rounding to two places.
 */
package com.elveza.android.common.presenter;

import com.elveza.android.trade.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * {@link EntrustCalculator} for stocks and for lending: whole lots of the unit, amounts to the
 * cent.
 */
public class AmountCalculator implements AmountCalculatorContract {

    /**
     * Blank, null or unreadable text reads as zero instead of failing, so a bad price gives a zero
     * product.
     */
    private static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * A lot of zero, a negative lot or unreadable text counts as one share. Example: quantity 1234
     * with lot "100" divides to 12 after truncation and returns "1200".
     */
    private static String lots(BigDecimal quantity, String lot) {
        BigDecimal unit = parse(lot);
        if (unit.signum() <= 0) {
            unit = BigDecimal.ONE;
        }
        return quantity.divide(unit, 0, RoundingMode.DOWN).multiply(unit).stripTrailingZeros().toPlainString();
    }

    @Override
    public String calcMaxQuantity(String available, int percent, String lot) {
        if (available == null || available.trim().isEmpty()) {
            return "";
        }
        // The available quantity is divided by percent, which is at least 1. Example: available
        // 1000, percent 4 and lot "100" give 250.0000, then "200".
        BigDecimal part = parse(available).divide(BigDecimal.valueOf(Math.max(percent, 1)), 4, RoundingMode.DOWN);
        return lots(part, lot);
    }

    @Override
    public String calcInputQuantity(String input, String lot) {
        if (input == null || input.trim().isEmpty()) {
            return "";
        }
        return lots(parse(input), lot);
    }

    @Override
    public String calcEntrustQuantity(String input, String lot) {
        return calcInputQuantity(input, lot);
    }

    @Override
    public String calcBuyAmount(String price, int quantity, String feeRate) {
        // Example: price 10, quantity 100 and fee rate 0.001 give 1000 plus 1, which is passed to
        // roundHalfUp for two places.
        BigDecimal amount = parse(price).multiply(BigDecimal.valueOf(quantity));
        return BigDecimalUtils.roundHalfUp(amount.add(amount.multiply(parse(feeRate == null ? "0" : feeRate))).toPlainString(), 2);
    }

    @Override
    public String calcSellAmount(String price, int quantity, String feeRate) {
        BigDecimal amount = parse(price).multiply(BigDecimal.valueOf(quantity));
        return BigDecimalUtils.roundHalfUp(amount.subtract(amount.multiply(parse(feeRate == null ? "0" : feeRate))).toPlainString(), 2);
    }
}
