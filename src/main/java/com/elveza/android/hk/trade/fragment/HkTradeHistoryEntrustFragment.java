package com.elveza.android.hk.trade.fragment;

import com.elveza.android.common.fragment.HkTradeHistoryEntrustBaseFragment;
import com.elveza.android.hk.trade.adapter.HkColumnsAdapter;
import com.elveza.service.hk.trade.bean.DailyEntrust;
import com.elveza.service.hk.trade.common.HkTradeDict;

/**
 * The orders of the HK (or, with the argument "stock_market" US, the US) account between two
 * dates: stock and time, price, dealt / ordered quantity, direction and state.
 */
public class HkTradeHistoryEntrustFragment extends HkTradeHistoryEntrustBaseFragment {

    @Override
    protected void initAdapter() {
        adapter = new HkColumnsAdapter<DailyEntrust>(hostActivity, dataList) {
            @Override
            protected String[] columns(DailyEntrust e) {
                return new String[]{e.getmZqmc() + "\n" + e.getmWtrq() + " " + e.getmWtsj(), e.getmWtjg(),
                        e.getmCjsl() + "/" + e.getmWtsl(), e.getmMmfx() + "\n" + e.getmWtzt()};
            }
        };
    }

    @Override
    protected String getMarketCode() {
        String market = getArguments() == null ? null : getArguments().getString("stock_market");
        return market != null && market.startsWith("US") ? HkTradeDict.scdm_usa.getValue() : HkTradeDict.scdm_hk.getValue();
    }
}
