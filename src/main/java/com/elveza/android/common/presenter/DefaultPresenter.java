/*
 * Adapts the credit trade presenter to the panel calls of OrderPresenter, forwarding each panel
 * call to a credit call. The trade type fixed at construction chooses the buy or sell side and the
 * kind of order sent. The panel's OrderView serves as the target for both price/amount fills and
 * tips. An optional validator screens the amount before the order input is checked.
 */
package com.elveza.android.common.presenter;

import com.elveza.android.common.view.CreditTradeView;
import com.elveza.android.common.view.InputTipsView;
import com.elveza.android.common.view.OrderView;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.service.trade.common.CreditTradeMode;
import com.elveza.service.trade.common.CreditTradeType;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.credit.ShortSellQueryRequest;

/**
 * The credit presenter of the orders a page names by their trade type (a sell to repay money, a
 * guaranteed or financed buy...): the order goes to the market of its code, quantities in whole
 * lots. A credit quick panel's orders are of the presenter's own type.
 */
public class DefaultPresenter extends CreditTradePresenter {

    /**
     * Fixed per instance; isBuy, submitOrder and queryStockInfo all read it.
     */
    private final CreditTradeType tradeType;
    /**
     * Optional; while it is null, submitEntrust goes straight to the order input check.
     */
    private OrderValidator validator;

    /** The presenter of a sell whose money repays the financing debt. */
    public DefaultPresenter() {
        this(CreditTradeType.mqhk);
    }

    public DefaultPresenter(CreditTradeType tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    protected String getHint(String code) {
        return TradeRule.getMarketWithCode(code);
    }

    @Override
    protected int getInputHintId() {
        return R.string.trade_stocknum_noempty_message;
    }

    @Override
    protected int getEmptyMessageId() {
        // Reuses the input hint's message rather than a separate empty-input text.
        return getInputHintId();
    }

    @Override
    protected void onCodeChanged(String code) {
    }

    @Override
    protected void initCalculator(String market) {
        // Every market gets the plain AmountCalculator; the market argument is not consulted.
        setCalculator(new AmountCalculator());
    }

    @Override
    protected String formatCode(String exchangeType) {
        return exchangeType;
    }

    @Override
    protected boolean isBuy() {
        // Only dbpmr, rzmr and mqhq count as buys; any other type, including the default mqhk, is
        // treated as a sell.
        return tradeType == CreditTradeType.dbpmr || tradeType == CreditTradeType.rzmr || tradeType == CreditTradeType.mqhq;
    }

    @Override
    public void setView(OrderView view) {
        // The cast requires a CreditTradeView; an OrderView of any other kind throws
        // ClassCastException here before the fill wrapper is set.
        setView((CreditTradeView) view);
        // Wraps the same view so that price and amount fills land in its text fields, and
        // registers that view as the tips view too.
        setViews(new TradeView() {
            @Override
            public void fillPrice(String price) {
                view.setPriceText(price);
            }

            @Override
            public void fillAmount(String amount) {
                view.setAmountText(amount);
            }
        }, view);
    }

    @Override
    public void setView(InputTipsView tipsView) {
        // Routes an OrderView to the richer setView so it also gets the fill wrapper; any other
        // tips view goes to the superclass's setView.
        if (tipsView instanceof OrderView) {
            setView((OrderView) tipsView);
        } else {
            super.setView(tipsView);
        }
    }

    @Override
    public void setValidator(OrderValidator validator) {
        this.validator = validator;
    }

    @Override
    public void queryStockInfo(String code, String name, String price, String market, String limitUp, String limitDown) {
        submitOrder(code, "", price, code, limitUp, limitDown, CreditTradeMode.valueOf(tradeType.name()), tradeType);
    }

    @Override
    public void queryAccountInfo() {
        queryCurrencyAssets();
    }

    @Override
    public void queryQuote(String code, String secondaryCode) {
        sendRequest(new TradeNetworkRequest(new ShortSellQueryRequest(code).build(), 0, null, false));
    }

    @Override
    public void queryBorrowInfo(String direction, String start, String account, String code, String zcf,
                                String lxybczh, String qybgol) {
        queryCreditPosition(direction, start, account, code, zcf, lxybczh, qybgol);
    }

    @Override
    public void submitEntrust(String code, String price, String amount) {
        // The validator answers 0 for an acceptable amount or a message resource id otherwise; a
        // nonzero id is shown and the order input is not checked.
        int messageId = validator == null ? 0 : validator.check(amount);
        if (messageId != 0) {
            tradeView.showMessage(messageId);
        } else {
            checkOrderInput(code, price, amount);
        }
    }

    @Override
    public void submitOrder(String code, String price, String amount, String secondaryCode) {
        submitCreditOrder(price, amount, "", code, tradeType);
    }

    @Override
    public boolean isPriceRequired() {
        return isLimitPrice();
    }

    @Override
    public boolean isStructuredFundQualified() {
        return isFjjjAuthenticated();
    }

    /** A part of what the server says may be entrusted, in the calculator's lots. */
    @Override
    public void calculateAmount(int divisor) {
        // Hands the divisor unchanged to the credit calcQuantityByRatio.
        calcQuantityByRatio(divisor);
    }

    @Override
    public void checkAmount(String amount) {
        // Refreshes the available amount from the availableAmount field before the base check
        // runs, so the comparison uses the value held at this moment.
        setAvailableAmount(availableAmount);
        super.checkAmount(amount);
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then unregisterListener.
        super.destroy();
        unregisterListener();
    }
}
