package com.elveza.android.common.presenter;

/**
 * The credit presenter as a credit buy or sell page drives it, under the page's names: the
 * same queries and orders as a credit quick panel's ({@link OrderPresenter}), of the presenter's
 * trade type.
 */
public interface CreditBuySellPresenter extends CreditTradeContract {

    boolean isLimitPrice();

    /** What may be traded of the stock at the price (1302); the yesterday's close prices a market order. */
    default void queryMaxAmount(String code, String name, String price, String market, String securityType,
                                String yesterdayClose) {
        queryStockInfo(code, name, price, market, price, yesterdayClose);
    }

    /** The order confirmed (1201). */
    default void submitCreditOrder(String code, String price, String quantity, String market) {
        submitOrder(code, price, quantity, market);
    }

    default boolean fjjjAuth() {
        return isStructuredFundQualified();
    }

    default boolean hasStructuredFundPermission() {
        return isStructuredFundQualified();
    }

    /** The page's data: the cash and debts of the credit account. */
    default void load() {
        queryAccountInfo();
    }

    default void updateStock(String code, String name, String market) {
        setStockInfo(code, market, "");
    }
}
