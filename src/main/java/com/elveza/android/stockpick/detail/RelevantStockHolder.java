/*
 * Shows the related stocks for a theme in a table whose header scrolls sideways with the rows,
 * plus a chart of how many stocks rose, stayed flat or fell. The data come from a
 * RelevantStockData model that also loads those counts. A request is made on every resume. Each
 * success rebuilds the extra header columns from the first stock and restarts a 10-second refresh
 * loop on the main looper. Pause, no data and error stop that loop. Tapping a stock starts the
 * stock activity with the whole list attached, so neighbouring stocks can be reached from there.
 */
package com.elveza.android.stockpick.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.display.page.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.StockAdapter;
import com.elveza.android.stockpick.model.RelevantStockData;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.FluctuationView;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.stockpick.ui.SubtitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.RelevantStock;
import com.elveza.service.bean.UpDownCount;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 相关个股_ViewHolder
 * 包含相关个股列表、涨跌家数和涨跌分布图
 */
public class RelevantStockHolder extends ViewComponent implements DataCallback {

    /**
     * Uses the main looper, so refreshTask and the model requests it triggers run on the UI
     * thread.
     */
    private Handler handler;

    private LinearLayout container; // 相关个股的容器view

    private RecyclerView stockList; // 个股列表

    private InvestLoadingView loadingView; // 加载view

    private SortableTitleBar titleBar; // 表头

    private StockAdapter stockAdapter; // 个股adapter

    private RelevantStockData stockData; // 数据model

    private FluctuationView fluctuationView; // 涨跌分布图

    public RelevantStockHolder(Activity activity, @NonNull View itemView, PageContext pageContext) {
        super(activity, itemView, pageContext);
        handler = new Handler(AppContext.getContext().getMainLooper());
        container = findView(R.id.ll_relevant_stock);
        stockList = findView(R.id.rv_relevant_stock);
        loadingView = findView(R.id.v_loading);

        SubtitleBar stockTitle = findView(R.id.sb_relevant_stock);
        stockTitle.setTitleWithAction("热门个股", "全部", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.logClick(v, "ztxqy.xggg.more");
                // The full list opens with whatever filter the model holds at the moment of the
                // tap.
                StockNavigator.openStockList(getContext(), "相关个股", stockData.getFilter());
            }
        });

        titleBar = findView(R.id.tb_sortable);
        titleBar.setHorizontalScrollEnable(true);
        // The three fixed columns are 90, 80 and 100 dp wide and cannot be sorted; updateHeaders
        // appends any further columns after them.
        titleBar.addItems(new SortableTitleBar.SortItem("名称", false, DensityUtil.dpToPx(90.0F), Gravity.LEFT).setPadding(DensityUtil.dpToPx(10.0F), DensityUtil.dpToPx(10.0F)).setSortable(false),
                new SortableTitleBar.SortItem("最新", false, DensityUtil.dpToPx(80.0F), Gravity.RIGHT).setPadding(0, DensityUtil.dpToPx(10.0F)).setSortable(false),
                new SortableTitleBar.SortItem("涨幅", false, DensityUtil.dpToPx(100.0F), Gravity.RIGHT).setPadding(0, DensityUtil.dpToPx(10.0F)).setSortable(false));

        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setColorRes(R.color.invest_list_divider);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        decoration.setPadding(DensityUtil.dpToPx(10.0F), 0);
        stockList.setLayoutManager(new LinearLayoutManager(getContext()));
        stockList.addItemDecoration(decoration);
        stockList.setNestedScrollingEnabled(false);
        stockList.setHasFixedSize(true);
        stockData = new RelevantStockData(false, this);
        stockData.setLoadUpDownCount(true);
        pageContext.addModel(stockData);

        stockAdapter = new StockAdapter(stockList);
        stockAdapter.setDataList(stockData.getDataList());
        stockList.setAdapter(stockAdapter);

        // Horizontal scrolling of the rows is mirrored onto the header container, so the column
        // titles stay lined up with the cells.
        TableScrollHelper scrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int distance) {
                titleBar.getHeaderContainer().scrollTo(distance, 0);
            }
        });

        scrollHelper.attachToRecyclerView(stockList);
        // The scroll parent is looked up in the activity, so the holder assumes it is hosted in an
        // activity whose layout has that view.
        scrollHelper.setParentView((ViewGroup) getActivity().findViewById(R.id.scroll_parent));
        stockAdapter.setOnStockClickListener(new StockAdapter.OnStockClickListener() {
            @Override
            public void onStockClick(String stockCode, String stockName, int position) {
                // A new manager is filled with every stock in the current list, in list order. The
                // tapped position therefore indexes the same sequence, for example position 2
                // selects the third stock.
                NearStockManager manager = NearStockManager.newInstance();
                List<RelevantStock> stockList = stockData.getDataList();
                int size = stockList.size();
                for (int i = 0; i < size; i++) {
                    RelevantStock item = stockList.get(i);
                    manager.add(item.getCodeWithMarket(), item.getSecuName());
                }

                manager.setCurrentPosition(position);

                Intent intent = new Intent();
                // The activity is named by a class name string, not a class reference, so renaming
                // that class breaks navigation without a compile error.
                intent.setClassName(getContext(), "com.elveza.android.activity.StockActivity");
                Bundle bundle = new Bundle();
                bundle.putSerializable("stock", new Stock(stockCode, stockName));
                bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", manager);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        SubtitleBar distributionTitle = findView(R.id.sb_distribution);
        distributionTitle.setTitle("涨跌家数");
        fluctuationView = findView(R.id.fv_distribution);

        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                stockData.request();
            }
        });

        RecyclerView.ItemAnimator itemAnimator = stockList.getItemAnimator();
        // Turning off change animations stops rows from cross-fading each time the periodic
        // refresh rebinds them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner appears only while the container is hidden; otherwise the last list stays on
        // screen during the refresh.
        if (container.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }

        stockData.request();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopAutoRefresh();
    }

    @Override
    public void onNoData(String tagInfo) {
        container.setVisibility(View.GONE);
        loadingView.showMessage("暂无相关数据");
        // The distribution chart is still updated here, because the up/down counts may arrive even
        // when the stock list is empty.
        updateDistribution();

        stopAutoRefresh();
    }

    private void updateDistribution() {
        // The counts arrive as strings. A null counts object or a non-numeric value throws, and
        // the exception is swallowed, leaving the chart as it was.
        try {
            UpDownCount upDownCount = stockData.getUpDownCount();
            fluctuationView.setCounts(Integer.parseInt(upDownCount.getUpCount()), Integer.parseInt(upDownCount.getFlatCount()), Integer.parseInt(upDownCount.getDownCount()));
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(boolean isEmpty, boolean fromCache, boolean dataSettled) {
        // The chart is refreshed only when isEmpty is true; a non-empty success leaves the chart
        // unchanged.
        if (isEmpty) {
            updateDistribution();
        }

        List<RelevantStock> stockList = stockData.getDataList();
        // The column count and header titles come from the first stock, so this step needs at
        // least one stock in the list.
        RelevantStock firstStock = stockList.get(0);
        stockAdapter.setExtraColumnCount(firstStock.getMainPointMap().size());
        stockAdapter.notifyDataSetChanged();

        updateHeaders(firstStock);

        container.setVisibility(View.VISIBLE);
        loadingView.hide();

        // Removing the pending task first keeps a single refresh chain. refreshTask reposts itself
        // after each request, and the success that follows removes that repost and schedules a
        // fresh 10-second delay, so at most one task is queued.
        stopAutoRefresh();
        startAutoRefresh();
    }

    public String getDistributionSummary() {
        UpDownCount upDownCount = stockData.getUpDownCount();
        // Each count defaults to "0" when the model has no counts, so the result is "0/0/0" in
        // that case. For 12 up, 3 flat and 5 down, the result is "12/3/5".
        String upCount = "0";
        String flatCount = "0";
        String downCount = "0";
        if (upDownCount != null) {
            upCount = upDownCount.getUpCount();
            flatCount = upDownCount.getFlatCount();
            downCount = upDownCount.getDownCount();
        }
        return upCount + "/" + flatCount + "/" + downCount;
    }

    @Override
    public void onError(int errorType, String tagInfo, boolean fromCache) {
        // The error message is shown only if the table is not visible; an already shown list stays
        // in place. Either way the refresh loop stops until the next resume or reload.
        if (container.getVisibility() != View.VISIBLE) {
            loadingView.showMessage(NetworkErrors.getErrorMessage(errorType, tagInfo));
        }

        stopAutoRefresh();
    }

    public void filterStocks(String filterStr) {
        // Only stores the filter on the model; no request is started from here.
        if (stockData != null)
            stockData.setFilter(filterStr);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (stockData != null)
                stockData.request();

            // The task posts itself again, so it repeats every 10 seconds until stopAutoRefresh
            // removes it.
            handler.postDelayed(this, 10000);
        }
    };

    private void startAutoRefresh() {
        handler.postDelayed(refreshTask, 10000);
    }

    private void stopAutoRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Child i+3 (after name, price and rise) gets the title of main point i. Missing headers are
     * appended at 220 dp and centred, while existing ones are only retitled, so headers never shrink.
     */
    private void updateHeaders(RelevantStock stock) {
        LinearLayout headerContainer = titleBar.getHeaderContainer();
        SparseArray<RelevantStock.MainPoint> mainPoints = stock.getMainPointMap();
        int length = mainPoints.size();
        for (int i = 0; i < length; i++) {
            // SparseArray keeps its keys in ascending order, so the extra columns follow key
            // order, not insertion order.
            RelevantStock.MainPoint mainPoint = mainPoints.valueAt(i);
            String text = mainPoint.getClassificationName();
            View view = headerContainer.getChildAt(i + 3);
            if (view == null) {
                titleBar.addItems(new SortableTitleBar.SortItem(text, false, DensityUtil.dpToPx(220.0F), Gravity.CENTER).setPadding(0, DensityUtil.dpToPx(10.0F)).setSortable(false));
            } else {
                ((TextView) view).setText(text);
            }
        }
    }
}
