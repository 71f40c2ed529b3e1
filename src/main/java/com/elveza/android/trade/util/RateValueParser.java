package com.elveza.android.trade.util;

import java.math.BigDecimal;

/**
 * The money lent in a reverse repo: whole yuan in units of 100,000 on Shanghai (HG) and 1,000 on
 * Shenzhen (SG).
 */
public class RateValueParser extends ValueParser {

    public static final int AMOUNT_TYPE_HG = 0;
    public static final int AMOUNT_TYPE_SG = 1;

    private final int type;

    public RateValueParser(int type) {
        this.type = type;
    }

    @Override
    public BigDecimal getStep() {
        return new BigDecimal(type == AMOUNT_TYPE_HG ? "100000" : "1000");
    }

    @Override
    public int getScale() {
        return 0;
    }
}
