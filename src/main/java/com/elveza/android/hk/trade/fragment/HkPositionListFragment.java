/*
 * Lists the current fund account's holdings for one market in four-column rows through
 * HkPositionAdapter. The base list fragment drives it: requestData sends one PositionRequest and
 * keeps its id. getRequestType, getPageSize and the empty and count tips shape how the answer is
 * shown.
 */
package com.elveza.android.hk.trade.fragment;

import android.os.Bundle;

import com.elveza.android.common.fragment.HkTradeListBaseFragment;
import com.elveza.android.hk.trade.adapter.HkPositionAdapter;
import com.elveza.android.trade.R;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.Position;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.request.PositionRequest;

import java.util.List;

/** The HK (or, with the argument "stock_market" US, the US) holdings of the current account, all at once. */
public class HkPositionListFragment extends HkTradeListBaseFragment<Position> {

    /**
     * Any "stock_market" value that starts with "US" selects the US market code; null arguments, a
     * missing key or any other value select HK. "USA" gives scdm_usa, and "HK" gives scdm_hk.
     */
    static String marketOf(Bundle args) {
        String market = args == null ? null : args.getString("stock_market");
        return market != null && market.startsWith("US") ? HkTradeDict.scdm_usa.getValue() : HkTradeDict.scdm_hk.getValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_position_list;
    }

    @Override
    protected String getMarketCode() {
        return marketOf(getArguments());
    }

    @Override
    protected String getEmptyTip() {
        return getString(R.string.hk_position_empty);
    }

    @Override
    protected void requestData() {
        PositionRequest request = new PositionRequest();
        // The fund id is read when the request is built, so a refresh after switching accounts
        // asks for the new account.
        request.setFundId(HkTradeAccountManager.getInstance().getCurrentFundId());
        request.setMarketCode(getMarketCode());
        // Only the call's id is stored in requestId; the holdings themselves do not come back from
        // this call.
        requestId = HkTradeApi.getInstance().queryPosition(AppConfig.getInstance().getServerAddress(), request).id;
    }

    @Override
    protected int getRequestType() {
        return HkTradeApi.TYPE_POSITION;
    }

    @Override
    protected void initAdapter() {
        adapter = new HkPositionAdapter(hostActivity, dataList);
    }

    /** The holdings come in one answer: there is no next page. */
    @Override
    protected int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getBottomTipRes() {
        return R.string.hk_position_count;
    }

    /**
     * Nothing more is done when the holdings arrive.
     */
    @Override
    protected void onPageLoaded(List<Position> data) {
    }
}
