package com.elveza.android.trade.util;

import java.math.BigDecimal;

/**
 * The yield of a reverse repo (annual percent, three decimals, steps of 0.005).
 */
public class AmountValueParser extends ValueParser {

    public static final int AMOUNTTYPE_NHG = 0;

    private final int type;

    public AmountValueParser(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public BigDecimal getStep() {
        return new BigDecimal("0.005");
    }

    @Override
    public int getScale() {
        return 3;
    }
}
