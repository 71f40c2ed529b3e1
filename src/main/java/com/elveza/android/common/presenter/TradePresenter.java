package com.elveza.android.common.presenter;

import com.elveza.android.common.view.TradeView;

/**
 * The inputs of a trade page: quantities by position ratio, amounts for price and quantity, and
 * the checks of an amount against what is available. A presenter takes the calls its page makes.
 */
public interface TradePresenter {
    default void setView(TradeView view) {
    }

    default void selectPositionRatio(int ratio) {
    }

    default void showBuyAmount(String price, int quantity) {
    }

    default void showSellAmount(String price, int quantity) {
    }

    default void calcAmount(String entrustQuantity) {
    }

    default void checkAmount(String entrustAmount) {
    }

    default void checkMaxAmount(String targetValue) {
    }

    default void destroy() {
    }
}
