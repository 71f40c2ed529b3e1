package com.elveza.android.common.view;

/**
 * A trade page shown what a query computed (such as the quantity that can be sold).
 */
public interface TradeView2 {
    default void showQueryResult(String result) {
    }
}
