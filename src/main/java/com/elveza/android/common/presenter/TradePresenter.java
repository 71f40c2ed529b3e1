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

    // The HK pages' calls (HkTradeBasePresenter and its buy and sell presenters).
    default boolean isCodeChanged(String code) {
        return true;
    }

    default boolean needQuery(String code) {
        return isCodeChanged(code);
    }

    default boolean isQuantityEmpty() {
        return true;
    }

    default boolean isQuantityValid(String quantity) {
        return false;
    }

    default void submitQuantity(String quantity) {
    }

    default void fillQuantityByRatio(String ratio) {
    }

    default void increasePrice(String percent, int level) {
    }

    default void decreasePrice(String percent, int level) {
    }

    default void fillAvailableQuantity(int ratio) {
    }

    default void fillCashQuantity(int ratio) {
    }

    default String[] getRatioQuantities(int[] ratios, boolean canBuy) {
        return new String[0];
    }

    default void checkOrder(String stockCode, String price, String amount, com.elveza.service.trade.bean.quote.StockGroupPriceData grid) {
    }

    /** The same as {@link #checkOrder}, as the quick panels say it. */
    default void checkEntrust(String stockCode, String price, String amount, com.elveza.service.trade.bean.quote.StockGroupPriceData grid) {
        checkOrder(stockCode, price, amount, grid);
    }

    default void reset() {
    }

    // As the HK/US sell page says them.
    default void validateEntrust(String stockCode, String price, String amount, com.elveza.service.trade.bean.quote.StockGroupPriceData grid) {
        checkOrder(stockCode, price, amount, grid);
    }

    default String[] getRatioList(int[] ratios, boolean canBuy) {
        return getRatioQuantities(ratios, canBuy);
    }

    default boolean isStockChanged(String code) {
        return isCodeChanged(code);
    }

    default boolean isQueryEnabled() {
        return true;
    }

    /** What may be entrusted of the stock at the price. */
    default void queryMaxCount(String stockAccount, String price, String stockCode, String stockName, String orderType, String market) {
    }

    default void onStockSelected(com.elveza.stock.bean.Stock stock) {
    }

    default void unregisterBus() {
    }

    default java.util.ArrayList<com.elveza.android.trade.widget.EditTextStockQueryNew.StockSearchResult> searchStocks(String target) {
        return new java.util.ArrayList<>();
    }

    default void queryStockInfo(String marketType, String stockCode, String tradeType, String accountId, String level) {
    }

    /** What may be traded of a stock: its data, then the quantity that may be bought or sold. */
    default void queryAvailable(String stockAccount, String stockCode, String price, String tradeType, String amount) {
        queryStockInfo("", stockCode, tradeType, stockAccount, "");
    }

    default void queryBuySellCount(String stockAccount, String stockCode, String price, String tradeType, String amount, boolean canSell) {
    }

    default void queryPosition(String stockAccount, String stockAccount2, String stockCode, String tradeType, String amount, boolean canBuy) {
    }

    default void queryUsableMoney(String stockCode) {
    }

    default void onQuoteUpdated(String price, String extra) {
    }

    default void submitEntrust(String stockAccount, String stockCode, String price, String tradeType, String amount, String marketType) {
    }

    // The HK connect quick panels' calls (BaseEntrustPresenter).
    default void loadStock(String stockCode) {
    }

    default boolean hasStock(String stockCode) {
        return false;
    }

    default void queryMaxBuy(String market, String price, String stockCode, String stockName, String orderType, boolean refresh) {
    }

    default void queryMaxSell(String market, String price, String stockCode, String stockName, String orderType, boolean refresh) {
    }

    default void modifyOrder(String market, String stockCode, String stockName, String price, String orderType) {
    }

    default void entrust(String stockCode, String price, String amount, com.elveza.service.trade.bean.quote.StockGroupPriceData priceData) {
    }

    default void placeOrder(String market, String entrustType, String price, String amount, String stockCode, String orderType) {
    }

    // The HK connect buy and sell pages' names of the quick panels' calls.
    default void prepareEntrust(String stockCode, String price, String amount, com.elveza.service.trade.bean.quote.StockGroupPriceData priceData) {
        entrust(stockCode, price, amount, priceData);
    }

    default void queryMaxBuyVolume(String market, String price, String stockCode, String stockName, String orderType, String marketCode) {
        queryMaxBuy(market, price, stockCode, stockName, orderType, false);
    }

    /** What may be bought of a stock held (or after the channel changed). */
    default void queryHoldingMaxBuyVolume(String market, String stockCode, String stockName, String price, String orderType) {
        queryMaxBuy(market, price, stockCode, stockName, orderType, true);
    }

    default boolean isHoldingStock(String stockCode) {
        return hasStock(stockCode);
    }

    default void queryMaxNumber(String market, String price, String stockCode, String stockName, String orderType, String extra) {
        queryMaxSell(market, price, stockCode, stockName, orderType, false);
    }

    default void loadStockInfo(String market, String stockCode, String stockName, String price, String orderType) {
        loadStock(stockCode);
    }

    /** Puts a quantity in the page's amount input. */
    default void setVolume(int volume) {
    }
}
