/*
 * Shows the account's asset summary above a child tab page of holdings. Both resolve HK or US from
 * the same "stock_market" argument. The market decides the market code and the currency code.
 * Refreshing goes through refresh2, and summary amounts pass through formatAmount and are then
 * grouped by thousands.
 */
package com.elveza.android.hk.trade.fragment;

import com.elveza.android.common.fragment.HkTradePositionSwitchBaseFragment;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.trade.R;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.hk.trade.bean.TotalFundInfo;
import com.elveza.service.hk.trade.common.HkTradeDict;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK (or, with the argument "stock_market" US, the US) account's assets: total, market value,
 * buying power, cash, the holdings' and today's profit, in the market's currency (each block's tip
 * tells what it counts), and the holdings under them.
 */
public class HkTradePositionFragment extends HkTradePositionSwitchBaseFragment {

    /**
     * True only when the argument starts with "US"; with no arguments or no value, the page is HK.
     */
    private boolean isUsa() {
        String market = getArguments() == null ? null : getArguments().getString("stock_market");
        return market != null && market.startsWith("US");
    }

    @Override
    protected void initViews() {
        super.initViews();
        bottomFragment = new HkTradePositionTabFragment();
        // The child gets this fragment's own arguments, so its market matches this one.
        bottomFragment.setArguments(getArguments());
        // The transaction is committed now, so the child exists when initViews returns; the
        // state-loss variant does not throw if the state was already saved.
        getChildFragmentManager().beginTransaction().add(R.id.bottom_layout, bottomFragment).commitNowAllowingStateLoss();
    }

    @Override
    protected void requestData() {
        refresh2();
    }

    @Override
    protected void updateSummary(TotalFundInfo info) {
        // formatNumber shows "--" for an empty amount and returns a non-numeric one unchanged.
        cashAvailableView.setText(HkTradeDictHelper.formatNumber(formatAmount(info.getKqzj())));
        marketValueView.setText(HkTradeDictHelper.formatNumber(formatAmount(info.getZxsz())));
        setColoredAmount(positionProfitView, info.getCcyk());
        setColoredAmount(todayProfitView, info.getDrckyk());
    }

    @Override
    protected String getCashParam() {
        return getString(R.string.hk_position_tip_cash);
    }

    @Override
    protected String getAccountId() {
        // This is a currency code, not an account number: USD for US, HKD otherwise.
        return isUsa() ? "USD" : "HKD";
    }

    @Override
    protected String getTodayProfitParam() {
        return getString(R.string.hk_position_tip_today_profit);
    }

    @Override
    protected String getBuyingPowerParam() {
        return getString(R.string.hk_position_tip_buying_power);
    }

    @Override
    protected String getTotalFundParam() {
        return getString(R.string.hk_position_tip_total);
    }

    @Override
    protected List<List<TradeEntryListItem>> getEntryItems() {
        return new ArrayList<>();
    }

    @Override
    protected String getMarketCode() {
        return isUsa() ? HkTradeDict.scdm_usa.getValue() : HkTradeDict.scdm_hk.getValue();
    }
}
