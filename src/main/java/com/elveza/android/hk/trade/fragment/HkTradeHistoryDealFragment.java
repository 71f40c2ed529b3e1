package com.elveza.android.hk.trade.fragment;

import com.elveza.android.common.fragment.HkTradeHistoryDealBaseFragment;
import com.elveza.android.hk.trade.adapter.HkColumnsAdapter;
import com.elveza.service.hk.trade.bean.HistoryDeal;
import com.elveza.service.hk.trade.common.HkTradeDict;

/**
 * The deals of the HK (or, with the argument "stock_market" US, the US) account between two
 * dates: time, stock, price and quantity, direction and amount.
 */
public class HkTradeHistoryDealFragment extends HkTradeHistoryDealBaseFragment {

    @Override
    protected void initAdapter() {
        adapter = new HkColumnsAdapter<HistoryDeal>(hostActivity, dataList) {
            @Override
            protected String[] columns(HistoryDeal d) {
                return new String[]{d.getmCjrq() + "\n" + d.getmCjsj(), d.getmZqmc() + "\n" + d.getmZqdm(),
                        d.getmCjjg() + "\n" + d.getmCjsl(), d.getmMmfx() + "\n" + d.getmCjje()};
            }
        };
    }

    @Override
    protected String getMarketCode() {
        String market = getArguments() == null ? null : getArguments().getString("stock_market");
        return market != null && market.startsWith("US") ? HkTradeDict.scdm_usa.getValue() : HkTradeDict.scdm_hk.getValue();
    }
}
