package com.elveza.android.trade.fragment.ggt;

import android.view.View;

import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBillFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.service.trade.req.bank.BankBalanceRequest;

/**
 * The HK connect account's unsettled details, shown by the trade frame for the flag
 * "ggtUnsettledDetails": the HK connect deals whose money and shares are not settled yet (5001),
 * as the statement shows deals; no days to choose.
 */
public class GGTUnsettledDetailsFragment extends TradeBillFragment {

    @Override
    protected int getMsgId() {
        return 5001;
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        timeChooseView.setVisibility(View.GONE);
    }

    @Override
    protected void onRefresh() {
        sendRequest(new TradeNetworkRequest(new BankBalanceRequest((short) getMsgId(), "", "").build(), 0, null));
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_ggt_unsettled);
    }
}
