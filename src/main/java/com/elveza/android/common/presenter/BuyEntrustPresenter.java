package com.elveza.android.common.presenter;

import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The presenter of the A-share buy page: the maximum quantity the cash buys at the price comes
 * back as the page's maximum buy amount.
 */
public class BuyEntrustPresenter extends BasePresenter {

    public BuyEntrustPresenter() {
        tradeType = "B";
    }

    @Override
    public void onResponse(TradeResponse response) {
        super.onResponse(response);
        if (view != null && response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == 2003) {
            view.onMaxBuyAmount(availableQuota);
        }
    }
}
