/*
 * Owns the quote board, the chart fragments and the optional level-2 queue as child fragments and
 * drives them through one lifecycle: onBindStock binds the stock to each, onActivate starts the
 * board, the current chart, the queue and the compare chart, and onInactivate stops them all. Only
 * the chart in currentChart is visible and started at a time; switchChart moves between charts and
 * falls back to the day's minutes for a chart the stock lacks. The children reach one another
 * through the shared ChartDataSource, where a dispatch carrying KEY_FULL_SCREEN reaches the
 * OnFullScreenListener just as the full-screen button does. View work waits for onViewCreated, so
 * the show methods return early until the view exists.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.chart.ChartDataSource;
import com.elveza.android.chart.ChartFragment;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.p5051.SettleFields;
import com.elveza.android.stock.R;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.AbsBuyDealFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.L2SHBuyDealFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.SuperL2SZBuyDealFragment;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.stock.util.StockCodeUtil;
import com.elveza.android.util.ColorUtil;
import com.elveza.stock.bean.Stock;

/**
 * The charts of a stock: its quote board above the chart tabs, and one chart at a time below them
 * (the day's minutes, five days, the daily K-line, a past day's minutes), with a second chart for
 * a stock to compare with, and the level-2 queue for users with the level-2 permission. The charts
 * share their data through one {@link ChartDataSource}.
 */
public class StockChartGroupFragment extends ChartFragment {

    /** The charts a stock page opens with. */
    public enum StockChart {
        /**
         * The constant names also serve, through name(), as the chart fragments' tags in the child
         * fragment manager.
         */
        ONE_DAY, FIVE_DAY, KLINE_DAY, HISTORY_MINUTE
    }

    /** Asked to show the charts on the whole screen. */
    public interface OnFullScreenListener {
        void onFullScreen();
    }

    /**
     * Created with the fragment, so the charts share it before any view exists.
     */
    private final ChartDataSource chartDataSource = new ChartDataSource();
    private final PriceBoardFragment priceBoard = new PriceBoardFragment();
    private final OneDayChartFragment oneDayChart = new OneDayChartFragment();
    private final FiveDayChartFragment fiveDayChart = new FiveDayChartFragment();
    private final HistoryMinChartFragment historyChart = new HistoryMinChartFragment();
    private final KLineChartFragment kLineChart = new KLineChartFragment();
    private final OneDayChartFragment compareChart = new OneDayChartFragment();

    /** The level-2 queue under the chart: A-shares, for users with the level-2 permission. */
    private AbsBuyDealFragment buyDealChart;
    private StockChart currentChart = StockChart.ONE_DAY;
    private Stock compareStock;
    private OnFullScreenListener fullScreenListener;
    private View rootView;

    public StockChartGroupFragment() {
        // The board, the day's minutes, five days and the history chart join the data source here;
        // the level-2 queue joins and leaves it in updateBuyDeal.
        chartDataSource.addChart(priceBoard);
        chartDataSource.addChart(oneDayChart);
        chartDataSource.addChart(fiveDayChart);
        chartDataSource.addChart(historyChart);
        fiveDayChart.setParameter("KEY_CHART_ORIENTATION_TYPE", "CHART_ORIENTATION_PORTRAIT");
        compareChart.setChartMode(ChartMode.COMPARE_CHART_NO2);
        // Any dispatched data carrying KEY_FULL_SCREEN, whatever its value, counts as a
        // full-screen request; with no listener set it is ignored.
        chartDataSource.addListener(new ChartDataSource.Listener() {
            @Override
            public void onDataChanged(DataBundle data) {
                if (data != null && data.get(OneDayChartFragment.KEY_FULL_SCREEN) != null && fullScreenListener != null) {
                    fullScreenListener.onFullScreen();
                }
            }
        });
    }

    public ChartDataSource getChartDataSource() {
        return chartDataSource;
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        fullScreenListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_chart_group, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tag check keeps a re-created view from adding the children a second time while the
        // fragment manager still holds them; committing at once lets showChart below find
        // oneDayChart added.
        if (getChildFragmentManager().findFragmentByTag("price_board") == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.price_board_container, priceBoard, "price_board")
                    .add(R.id.chart_container, oneDayChart, StockChart.ONE_DAY.name())
                    .add(R.id.chart_container, fiveDayChart, StockChart.FIVE_DAY.name())
                    .add(R.id.chart_container, historyChart, StockChart.HISTORY_MINUTE.name())
                    .add(R.id.chart_container, kLineChart, StockChart.KLINE_DAY.name())
                    .add(R.id.compare_container, compareChart, "compare")
                    .commitNowAllowingStateLoss();
        }
        view.findViewById(R.id.btn_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.onFullScreen();
                }
            }
        });
        // Brings the tabs, compare bar and queue into line with state set before the view existed,
        // such as a chart chosen or a stock bound earlier.
        showChart();
        showCompare();
        updateBuyDeal();
    }

    @Override
    protected void onBindStock(Stock stock) {
        // A new stock drops the compare stock, so showCompare below hides the compare bar.
        compareStock = null;
        priceBoard.bindStock(stock);
        oneDayChart.bindStock(stock);
        fiveDayChart.bindStock(stock);
        historyChart.bindStock(stock);
        kLineChart.bindStock(stock);
        // A chart the new stock lacks, such as five days for a stock without it, gives way to the
        // day's minutes.
        if (!isChartSupported(currentChart)) {
            currentChart = StockChart.ONE_DAY;
        }
        showChart();
        showCompare();
        updateBuyDeal();
    }

    /** Shows the level-2 queue of the bound stock when the user may see it, and hides it otherwise. */
    private void updateBuyDeal() {
        Stock stock = getStock();
        if (rootView == null || stock == null) {
            return;
        }
        // Shown only for stocks for which isHuShenGeGu holds and only with the level-2 permission;
        // codes for which isSHMarket holds get L2SHBuyDealFragment, all others
        // SuperL2SZBuyDealFragment.
        boolean show = stock.isHuShenGeGu() && PermissionManager2.hasHsPermission();
        rootView.findViewById(R.id.buydeal_container).setVisibility(show ? View.VISIBLE : View.GONE);
        Class<? extends AbsBuyDealFragment> type = StockCodeUtil.isSHMarket(stock.getStockNum())
                ? L2SHBuyDealFragment.class : SuperL2SZBuyDealFragment.class;
        // An existing queue is torn down when it must hide or is of the other type: stopped, taken
        // out of the data source, then removed from the fragment manager, in that order.
        if (buyDealChart != null && (!show || buyDealChart.getClass() != type)) {
            buyDealChart.inactivate();
            chartDataSource.removeChart(buyDealChart);
            getChildFragmentManager().beginTransaction().remove(buyDealChart).commitNowAllowingStateLoss();
            buyDealChart = null;
        }
        if (!show) {
            return;
        }
        // A new queue is added to the fragment manager before the data source, and either a new or
        // a kept one is rebound to the stock; it starts only while this fragment is active.
        if (buyDealChart == null) {
            buyDealChart = StockCodeUtil.isSHMarket(stock.getStockNum()) ? new L2SHBuyDealFragment() : new SuperL2SZBuyDealFragment();
            getChildFragmentManager().beginTransaction().add(R.id.buydeal_container, buyDealChart, "buy_deal")
                    .commitNowAllowingStateLoss();
            chartDataSource.addChart(buyDealChart);
        }
        buyDealChart.bindStock(stock);
        if (isActive()) {
            buyDealChart.activate();
        }
    }

    @Override
    protected void onActivate() {
        if (buyDealChart != null) {
            buyDealChart.activate();
        }
        priceBoard.activate();
        // Only the current chart starts; the others stay stopped until switchChart picks one of
        // them.
        chartOf(currentChart).activate();
        if (compareStock != null) {
            compareChart.activate();
        }
    }

    @Override
    protected void onInactivate() {
        if (buyDealChart != null) {
            buyDealChart.inactivate();
        }
        // Every chart is stopped, whichever one is current.
        priceBoard.inactivate();
        oneDayChart.inactivate();
        fiveDayChart.inactivate();
        historyChart.inactivate();
        kLineChart.inactivate();
        compareChart.inactivate();
    }

    @Override
    public void refresh() {
        // Does nothing while inactive; otherwise stops everything, resets the board and the
        // current chart so their old values are cleared, and starts everything again.
        if (isActive()) {
            onInactivate();
            priceBoard.reset();
            chartOf(currentChart).reset();
            onActivate();
        }
    }

    public StockChart getCurrentChart() {
        return currentChart;
    }

    /** The chart to open with: one the stock has no chart of opens the day's minutes. */
    public void setDefaultChart(StockChart chart) {
        switchChart(chart);
    }

    public void switchChart(StockChart chart) {
        // Null or an unsupported chart means the day's minutes: switchChart(FIVE_DAY) for a stock
        // without five days shows ONE_DAY.
        if (chart == null || !isChartSupported(chart)) {
            chart = StockChart.ONE_DAY;
        }
        // Asking for the current chart only redraws the views and tabs, without restarting its
        // requests.
        if (chart == currentChart) {
            showChart();
            return;
        }
        // The old chart stops before currentChart changes, and the new one starts only while this
        // fragment is active; otherwise onActivate starts it later.
        chartOf(currentChart).inactivate();
        currentChart = chart;
        showChart();
        if (isActive()) {
            chartOf(currentChart).activate();
        }
    }

    private boolean isChartSupported(StockChart chart) {
        switch (chart) {
            case ONE_DAY:
            case KLINE_DAY:
            case HISTORY_MINUTE:
                return true;
            case FIVE_DAY:
                // With no stock bound yet, five days counts as supported, so a default set before
                // binding stands until onBindStock checks it again.
                return getStock() == null || StockTypes.isFiveDaySupported(getStock());
            default:
                return false;
        }
    }

    private ChartFragment chartOf(StockChart chart) {
        switch (chart) {
            case FIVE_DAY:
                return fiveDayChart;
            case HISTORY_MINUTE:
                return historyChart;
            case KLINE_DAY:
                return kLineChart;
            default:
                return oneDayChart;
        }
    }

    /** Shows the current chart's view and marks its tab. */
    private void showChart() {
        // Before the view exists or the children are added there is nothing to show; onViewCreated
        // calls this again.
        if (rootView == null || !oneDayChart.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Exactly one of the four chart views is shown, in one transaction committed at once.
        for (StockChart chart : new StockChart[]{StockChart.ONE_DAY, StockChart.FIVE_DAY, StockChart.KLINE_DAY, StockChart.HISTORY_MINUTE}) {
            if (chart == currentChart) {
                transaction.show(chartOf(chart));
            } else {
                transaction.hide(chartOf(chart));
            }
        }
        transaction.commitNowAllowingStateLoss();
        markTab(R.id.tab_one_day, currentChart == StockChart.ONE_DAY);
        markTab(R.id.tab_five_day, currentChart == StockChart.FIVE_DAY);
        markTab(R.id.tab_kline, currentChart == StockChart.KLINE_DAY);
        markTab(R.id.tab_history, currentChart == StockChart.HISTORY_MINUTE);
        // The five-day tab disappears for stocks that lack that chart.
        View fiveDayTab = rootView.findViewById(R.id.tab_five_day);
        fiveDayTab.setVisibility(isChartSupported(StockChart.FIVE_DAY) ? View.VISIBLE : View.GONE);
    }

    private void markTab(int id, boolean selected) {
        TextView tab = (TextView) rootView.findViewById(id);
        tab.setTextColor(ColorUtil.getColor(selected ? R.color.em_skin_color_21_1 : R.color.em_skin_color_16_1));
    }

    /** The chart tabs' clicks: the day's minutes, five days or the daily K-line. */
    public void handleTitleChartClickEvent(View v) {
        // The compare bar's close button is routed here too and clears the compare stock.
        int id = v.getId();
        if (id == R.id.tab_one_day) {
            switchChart(StockChart.ONE_DAY);
        } else if (id == R.id.tab_five_day) {
            switchChart(StockChart.FIVE_DAY);
        } else if (id == R.id.tab_kline) {
            switchChart(StockChart.KLINE_DAY);
        } else if (id == R.id.btn_close_compare) {
            setCompareStock(null);
        }
    }

    /**
     * The history tab: the minutes of the stock's last trading day, whose date the quote server
     * names. Clicked again, it goes back to the day's minutes.
     */
    public void handleHistoryChartClickEvent(View v) {
        // A second click on the history tab returns to the day's minutes without asking the
        // server.
        if (currentChart == StockChart.HISTORY_MINUTE) {
            switchChart(StockChart.ONE_DAY);
            return;
        }
        final Stock stock = getStock();
        if (stock == null) {
            return;
        }
        DataBundle request = new DataBundle();
        request.put(SettleFields.STOCK_NUM, stock.getStockNum());
        // A one-shot request, with no repeat, for the stock's trade date, bound to this fragment.
        SocketJobBuilder.create(new SettleFields(), "StockChartGroupFragment-P5051")
                .request(request)
                .bindTo(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle data = job.getResponse();
                        final Long date = data == null ? null : data.get(SettleFields.TRADE_DATE);
                        // An answer without a date, or one that arrives after another stock was
                        // bound, is ignored.
                        if (date == null || stock != getStock()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Three decimals when isJiJin holds and two otherwise; the history
                                // chart is stopped and rebound with the new arguments before
                                // switchChart moves to it.
                                int decimals = stock.isJiJin() ? 3 : 2;
                                historyChart.setArgs(date, decimals, decimals);
                                historyChart.inactivate();
                                historyChart.bindStock(stock);
                                switchChart(StockChart.HISTORY_MINUTE);
                            }
                        });
                    }
                })
                .build()
                .start();
    }

    /** Shows the day's minutes of a second stock under the chart; null closes it. */
    public void setCompareStock(Stock stock) {
        // The compare chart always stops first, so the previous stock's requests end whether a new
        // stock or null follows.
        compareChart.inactivate();
        compareStock = stock;
        if (stock != null) {
            compareChart.bindStock(stock);
            if (isActive()) {
                // While inactive, onActivate starts it later, because compareStock is set.
                compareChart.activate();
            }
        }
        showCompare();
    }

    /** Lays the stock's line over the day's minutes, which the chart then shows. */
    public void setOverlayStock(Stock stock) {
        // The overlay is drawn on the day's minutes, so that chart is made current first.
        switchChart(StockChart.ONE_DAY);
        oneDayChart.setOverlayStock(stock);
    }

    private void showCompare() {
        if (rootView == null) {
            return;
        }
        // The compare bar shows the compared stock's name and is hidden when there is none.
        rootView.findViewById(R.id.compare_layout).setVisibility(compareStock == null ? View.GONE : View.VISIBLE);
        if (compareStock != null) {
            ((TextView) rootView.findViewById(R.id.compare_title)).setText(compareStock.getStockName());
        }
    }
}
