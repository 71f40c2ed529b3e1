package com.elveza.android.common.presenter;

import com.elveza.service.trade.common.CreditTradeType;

/** The presenter of a buy whose stock repays the stock owed on the lending contracts. */
public class RepayPresenter extends DefaultPresenter {

    public RepayPresenter() {
        super(CreditTradeType.mqhq);
    }
}
