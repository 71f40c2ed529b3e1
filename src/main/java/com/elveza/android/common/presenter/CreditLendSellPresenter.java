package com.elveza.android.common.presenter;

import com.elveza.service.trade.common.CreditTradeType;

/** The presenter of a short sale of a lendable stock, within the lending limit. */
public class CreditLendSellPresenter extends DefaultPresenter {

    public CreditLendSellPresenter() {
        super(CreditTradeType.rqmc);
    }
}
