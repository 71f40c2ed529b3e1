package com.elveza.android.common.presenter;

import com.elveza.android.trade.R;
import com.elveza.service.trade.common.TradeRule;

/**
 * The credit presenter of the orders a page names by their trade type (a sell to repay money, a
 * guaranteed or financed buy...): the order goes to the market of its code, quantities in whole
 * lots.
 */
public class DefaultPresenter extends CreditTradePresenter {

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
        return getInputHintId();
    }

    @Override
    protected void onCodeChanged(String code) {
    }

    @Override
    protected void initCalculator(String market) {
        setCalculator(new AmountCalculator());
    }

    @Override
    protected String formatCode(String exchangeType) {
        return exchangeType;
    }
}
