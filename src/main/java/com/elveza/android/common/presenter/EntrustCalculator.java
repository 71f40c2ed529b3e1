package com.elveza.android.common.presenter;

/**
 * The quantity and amount arithmetic of an entrust page. Quantities come in lots; a percent of
 * 1, 2, 3 or 4 means all, a half, a third or a quarter of the maximum.
 */
public interface EntrustCalculator {
    /** The part of the available quantity that a percent stands for, in whole lots. */
    String calcMaxQuantity(String available, int percent, String lot);

    /** The quantity typed, cut to whole lots. */
    String calcInputQuantity(String input, String lot);

    /** The quantity that is entrusted for what was typed. */
    String calcEntrustQuantity(String input, String lot);

    /** What a buy costs with its fee rate. */
    String calcBuyAmount(String price, int quantity, String feeRate);

    /** What a sell brings after its fee rate. */
    String calcSellAmount(String price, int quantity, String feeRate);
}
