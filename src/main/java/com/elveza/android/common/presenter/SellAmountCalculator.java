package com.elveza.android.common.presenter;

/**
 * The arithmetic of the sell page: the quantity held is sold in whole lots, and an odd remainder
 * below a lot may be sold whole.
 */
public class SellAmountCalculator extends AmountCalculator {

    @Override
    public String calcMaxQuantity(String available, int percent, String lot) {
        if (percent <= 1 && available != null && !available.trim().isEmpty()) {
            return available.trim();
        }
        return super.calcMaxQuantity(available, percent, lot);
    }
}
