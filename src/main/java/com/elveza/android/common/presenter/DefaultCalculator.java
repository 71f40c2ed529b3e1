package com.elveza.android.common.presenter;

/**
 * The quantities of a credit sell panel: as {@link AmountCalculator} reckons them, whole lots
 * from what may be sold (all of it keeps odd lots).
 */
public class DefaultCalculator extends AmountCalculator {

    @Override
    public String calcMaxQuantity(String available, int percent, String lot) {
        if (percent <= 1 && available != null && !available.trim().isEmpty()) {
            return available.trim();
        }
        return super.calcMaxQuantity(available, percent, lot);
    }
}
