package com.elveza.android.common.presenter;

import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The presenter of the A-share sell page: the quantity of the stock that may be sold comes back
 * as the page's maximum sell amount.
 */
public class SellEntrustPresenter extends BasePresenter {

    public SellEntrustPresenter() {
        tradeType = "S";
    }

    @Override
    public void onResponse(TradeResponse response) {
        super.onResponse(response);
        if (view != null && response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == 2003) {
            view.onMaxSellAmount(availableQuota);
        }
    }

    @Override
    protected int getExceedMaxMessageId() {
        return R.string.trade_stocknum_sell_exceed_max_message;
    }
}
