/*
 * History-deal list page. The time-range chooser triggers refresh2, refreshBlocked checks the
 * range, and requestData asks the HK trade API for one page of deals, paging on the last row's
 * getmDwc value.
 */
package com.elveza.android.common.fragment;

import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.trade.widget.TimeChooseQueryView;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.HistoryDeal;
import com.elveza.service.hk.trade.request.HistoryDealRequest;
import com.elveza.service.hk.trade.request.HkTradeRequest;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

import java.util.List;

import skin.lib.SkinManager;

/**
 * 历史成交基类
 */
public abstract class HkTradeHistoryDealBaseFragment extends HkTradeListBaseFragment<HistoryDeal> {

    private ListHeadView listHeader;
    private TimeChooseQueryView timeChooser;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_history_deal;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listHeader = rootView.findViewById(R.id.list_head_view);
        listHeader.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_16));
        // The four column headers are time, name/code, price/quantity and direction/amount.
        listHeader.setHeaderTexts(new String[]{"时间", "名称/代码", "价格/数量", "方向/金额"});
        timeChooser = rootView.findViewById(R.id.time_choose_view);
        timeChooser.setOnQueryListener(new TimeChooseQueryView.OnQueryListener() {
            @Override
            public void onQuery() {
                refresh2();
            }
        });
    }

    @Override
    protected String getEmptyTip() {
        return getResources().getString(R.string.tips_empty_history_deal);
    }

    @Override
    protected void requestData() {
        // Sends the current fund id, the page size as text and lastDwc as the cursor, so an empty
        // lastDwc asks for the first page. The other fixed arguments are passed as they stand.
        HkTradeRequest request = new HistoryDealRequest(HkTradeAccountManager.getInstance().getCurrentFundId(),
                "1", "" + getPageSize(), lastDwc,
                timeChooser.getStartTimeString(), timeChooser.getEndTimeString(), "1");
        request.setMarketCode(getMarketCode());
        requestId = HkTradeApi.getInstance().queryHistoryDeal(AppConfig.getInstance().getServerAddress(), request).id;
    }

    @Override
    protected int getRequestType() {
        // Must equal the type of the HkTradeEvent that answers this query, because onEvent filters
        // on it.
        return 19;
    }

    /**
     * Cursor for the next page. It is set from each full page and emptied by clearData on refresh.
     */
    private String lastDwc = "";

    @Override
    protected void onPageLoaded(List<HistoryDeal> data) {
        // appendData calls this only for full pages, so data is never empty here, and the last
        // row's value becomes the next cursor.
        lastDwc = data.get(data.size() - 1).getmDwc();
    }

    @Override
    protected int getBottomTipRes() {
        return R.string.query_list_bottom_history_deal;
    }

    @Override
    protected void refreshBlocked() {
        // A query needs a chosen time range of at most 100 days. Otherwise a tip is shown and
        // finishRequest ends the loading state, with no request sent and the current list not
        // cleared.
        if (!timeChooser.isTimeChosen()) {
            // 未选择查询时间
            AccountCipher.onTimeNotChosen(getContext());
            finishRequest();
        } else if (timeChooser.isOverDays(100)) {
            // 查询时间跨度超出限制
            AccountCipher.onTimeRangeExceeded(getContext());
            finishRequest();
        } else {
            super.refreshBlocked();
        }
    }

    @Override
    protected void clearData() {
        super.clearData();
        // Reset together with the list so the next request starts from the first page.
        lastDwc = "";
    }
}
