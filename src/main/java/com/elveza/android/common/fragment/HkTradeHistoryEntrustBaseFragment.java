/*
 * History-entrust list page, built the same way as the history-deal page. The time chooser calls
 * refresh2, refreshBlocked validates the range, and requestData fetches pages of DailyEntrust rows
 * from the HK trade API, continuing from the last row's dwc value.
 */
package com.elveza.android.common.fragment;

import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.trade.widget.TimeChooseQueryView;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.DailyEntrust;
import com.elveza.service.hk.trade.request.HistoryEntrustRequest;
import com.elveza.service.hk.trade.request.HkTradeRequest;

import java.util.List;

import skin.lib.SkinManager;

/**
 * 历史委托基础fragment
 */
public abstract class HkTradeHistoryEntrustBaseFragment extends HkTradeListBaseFragment<DailyEntrust> {

    private ListHeadView listHeader;
    private TimeChooseQueryView timeChooser;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_history_entrust;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listHeader = rootView.findViewById(R.id.list_head_view);
        listHeader.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_16));
        // The headers come from string resources: stock and time, average entrust price, deal
        // count, and direction and status.
        listHeader.setHeaderTexts(new String[]{getString(R.string.hk_trade_stock_and_time), getString(R.string.hk_trade_entrust_average_price),
                getString(R.string.hk_trade_entrust_deal_count), getString(R.string.hk_trade_direction_status)});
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
        return getResources().getString(R.string.tips_empty_history_entrust);
    }

    @Override
    protected void requestData() {
        // Unlike the deal query, no fund id is passed. lastDwc is the paging cursor and is empty
        // for the first page.
        HkTradeRequest request = new HistoryEntrustRequest("1", "" + getPageSize(),
                lastDwc, timeChooser.getStartTimeString(), timeChooser.getEndTimeString());
        request.setMarketCode(getMarketCode());
        requestId = HkTradeApi.getInstance().queryHistoryEntrust(AppConfig.getInstance().getServerAddress(), request).id;
    }

    @Override
    protected int getRequestType() {
        // Compared with event.type in onEvent; a different value would make every response to this
        // query be ignored.
        return 18;
    }

    /**
     * Advanced by onPageLoaded after each full page and cleared in clearData.
     */
    private String lastDwc = "";

    @Override
    protected void onPageLoaded(List<DailyEntrust> data) {
        // appendData calls this only when a page holds getPageSize() rows, so the list always has
        // a last element here.
        lastDwc = data.get(data.size() - 1).getDwc();
    }

    @Override
    protected int getBottomTipRes() {
        return R.string.query_list_bottom_history_entrust;
    }

    @Override
    protected void refreshBlocked() {
        // Without a chosen time, or with a span over 100 days, a tip is shown and loading ends
        // through finishRequest, leaving dataList unchanged. A valid range goes on to clear, reset
        // and request.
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
        // Cleared together with dataList so a new query does not continue from the previous
        // cursor.
        lastDwc = "";
    }
}
