package com.elveza.android.common.presenter;

import com.elveza.android.common.view.OrderView;
import com.elveza.android.trade.widget.EntrustTypeDialog;

/**
 * What a credit quick panel asks of its order presenter: what may be traded of the stock at a
 * price, the account's cash and debts, the order's checks, then the order of the panel's kind.
 */
public interface OrderPresenter {

    void setView(OrderView view);

    void setEntrustType(EntrustTypeDialog.EntrustTypeDict entrustType);

    void setStockInfo(String stockHolder, String stockMarket, String stockType);

    void clearPending();

    void setCalculator(AmountCalculatorContract calculator);

    void setValidator(OrderValidator validator);

    /** What may be traded of the stock at the price (the view hears it as onQuoteUpdate). */
    void queryStockInfo(String code, String name, String price, String market, String limitUp, String limitDown);

    /** The account's cash and financing debt. */
    void queryAccountInfo();

    /** What of the stock may be sold short. */
    void queryQuote(String code, String secondaryCode);

    /** The lending contracts of the stock (what of it is owed). */
    void queryBorrowInfo(String direction, String start, String account, String code, String zcf, String lxybczh,
                         String qybgol);

    /** Checks an order; the view is asked to confirm it, or told what is wrong. */
    void submitEntrust(String code, String price, String amount);

    /** Sends the order confirmed. */
    void submitOrder(String code, String price, String amount, String secondaryCode);

    /** The same, as the sell panels say it. */
    default void submitSellOrder(String code, String price, String amount, String secondaryCode) {
        submitOrder(code, price, amount, secondaryCode);
    }

    /** Whether the order takes a price (a limit order). */
    boolean isPriceRequired();

    default boolean hasPrice() {
        return isPriceRequired();
    }

    /** Whether the structured-fund warning was confirmed for the stock. */
    boolean isStructuredFundQualified();

    /** "1" when the stock is a bond that accrues interest. */
    String getExtraInfo();

    default String getInterestFlag() {
        return getExtraInfo();
    }

    /** The bond's accrued interest. */
    String getMaskedAccount();

    default String getAccruedInterest() {
        return getMaskedAccount();
    }

    /** The bond's settlement price at the price. */
    String getMaskedAccountFor(String price);

    default String getSettlementPrice(String price) {
        return getMaskedAccountFor(price);
    }
}
