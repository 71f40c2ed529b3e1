package com.elveza.android.common.constants;

/** The account kinds of the HK trade pages: the HK account and the US one (searched apart). */
public final class TradeAccountType {
    public static final String NORMAL = "HK";
    public static final String SPECIAL = "US";

    private TradeAccountType() {
    }
}
