package com.elveza.service.trade.common;

/**
 * The direction of an entrust as the trade server reads it: buy or sell, on the exchange or
 * through the HK connect.
 */
public enum EntrustMode {
    B("B"), S("S"), HK_B("HKB"), HK_S("HKS");

    private final String text;

    EntrustMode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
