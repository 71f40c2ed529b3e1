/*
 * Stacks a fixed-height container over one that fills the rest, and puts a minute chart and a
 * level-2 queue fragment into them. bindStock must come first: it picks the queue fragment by
 * market and binds the minute chart, and until then the posted attachCharts, run after the view is
 * attached, adds nothing. The queue gets its stock only after its add is committed. The active
 * flag keeps an activate made before that add, so attachCharts can activate the queue late.
 * setChartHelper registers the queue only if bindStock has already run.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elveza.android.chart.ChartDataHelper;
import com.elveza.android.chart.ChartFragment;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.OneDayChartFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.AbsBuyDealFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.L2SHBuyDealFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.SuperL2SZBuyDealFragment;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

/**
 * The super level-2 view of a stock: its minute chart over its level-2 queue and deals (the
 * Shanghai queue for Shanghai stocks, the Shenzhen full queue for the others), both as the
 * screen's main chart. The charts go into the view's containers once it is on the screen.
 */
public class StockSuperL2Item extends LinearLayout {

    private final OneDayChartFragment minuteChart = new OneDayChartFragment();
    private AbsBuyDealFragment buyDealChart;
    /**
     * Generated ids do not clash with resource ids or other generated ones, so several of these
     * views can sit in one activity.
     */
    private final int chartContainerId = View.generateViewId();
    private final int queueContainerId = View.generateViewId();
    private Stock stock;
    private boolean active;

    public StockSuperL2Item(Context context) {
        this(context, null);
    }

    public StockSuperL2Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout chart = new FrameLayout(context);
        chart.setId(chartContainerId);
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.stock_chart_height)));
        FrameLayout queue = new FrameLayout(context);
        queue.setId(queueContainerId);
        // Height 0 with weight 1 gives the queue all the height left under the chart.
        addView(queue, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        minuteChart.setChartMode(ChartFragment.ChartMode.SUPER_L2_MAIN_CHART);
    }

    public void bindStock(Stock stock) {
        this.stock = stock;
        // A Shanghai code gets the L2SH queue, any other the SuperL2SZ one; each call makes a new
        // fragment and drops the old reference.
        buyDealChart = StockCodeUtil.isSHMarket(stock.getStockNum()) ? new L2SHBuyDealFragment() : new SuperL2SZBuyDealFragment();
        buyDealChart.setChartMode(ChartFragment.ChartMode.SUPER_L2_MAIN_CHART);
        // Both charts get the same suffix parameter.
        buyDealChart.setParameter("REQS_TAG_SUFFIX", "-SuperL2");
        minuteChart.setParameter("REQS_TAG_SUFFIX", "-SuperL2");
        minuteChart.bindStock(stock);
    }

    /** The charts share their data with the screen's other charts through the helper. */
    public void setChartHelper(ChartDataHelper helper) {
        helper.addChart(minuteChart);
        if (buyDealChart != null) {
            helper.addChart(buyDealChart);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting runs attachCharts after the attach pass has finished, rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                attachCharts();
            }
        });
    }

    private void attachCharts() {
        // The view must have a FragmentActivity as its context, or this cast throws.
        FragmentActivity activity = (FragmentActivity) getContext();
        // Nothing is added before bindStock, a second time after a detach and reattach, or while
        // the activity finishes.
        if (buyDealChart == null || minuteChart.isAdded() || activity.isFinishing()) {
            return;
        }
        // commitNow adds both fragments at once, so the queue is already added when bindStock and
        // activate run below; allowing state loss keeps the commit from throwing once the state is
        // saved.
        activity.getSupportFragmentManager().beginTransaction()
                .add(chartContainerId, minuteChart, "SuperL2Minute")
                .add(queueContainerId, buyDealChart, "SuperL2Queue")
                .commitNowAllowingStateLoss();
        // the queue takes its stock once its view is there to show it
        buyDealChart.bindStock(stock);
        if (active) {
            buyDealChart.activate();
        }
    }

    public void activate() {
        active = true;
        minuteChart.activate();
        // Before the queue is added this skips it, and attachCharts activates it later from the
        // active flag.
        if (buyDealChart != null && buyDealChart.isAdded()) {
            buyDealChart.activate();
        }
    }

    public void inactivate() {
        active = false;
        minuteChart.inactivate();
        if (buyDealChart != null) {
            buyDealChart.inactivate();
        }
    }
}
