package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments;

import android.app.Activity;
import android.content.Intent;

import com.elveza.android.activity.HorizontalSuperLv2Activity;
import com.elveza.android.activity.StockActivity;
import com.elveza.android.activity.SuperLv2Activity;
import com.elveza.android.chart.ChartFragment;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.stockdetail.activity.BuySellQueueDetailActivity;
import com.elveza.android.stockdetail.activity.Level2QuotationActivity;
import com.elveza.stock.bean.Stock;

import java.lang.ref.WeakReference;

/**
 * The level-2 buy and sell queue of a stock beside its chart, with the latest deals: the stock
 * screen shows it over its minute chart, the super level-2 screen as its main chart. Its
 * requests carry a tag suffix of their own (the parameter "REQS_TAG_SUFFIX"), so that two of
 * these charts never share a job. Outside the super level-2 screen it leads there (chartAllowed);
 * on that screen it leads to the full order book (thousandEnabled).
 */
public abstract class AbsBuyDealFragment extends ChartFragment {

    protected WeakReference<Activity> activityRef = new WeakReference<>(null);
    protected Stock stock;
    protected Job basicInfoJob;
    protected Job dealDetailJob;
    protected String sessionId = "";
    protected String jobTagSuffix = "";
    protected boolean chartAllowed;
    protected boolean thousandEnabled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onBindStock(Stock stock) {
        this.stock = stock;
        sessionId = jobTagSuffix = getParameter("REQS_TAG_SUFFIX", "");
        chartAllowed = getChartMode() != ChartMode.SUPER_L2_MAIN_CHART;
        thousandEnabled = getChartMode() == ChartMode.SUPER_L2_MAIN_CHART;
    }

    @Override
    protected void onInactivate() {
        cancelJobs();
    }

    protected void cancelJobs() {
        if (basicInfoJob != null) {
            basicInfoJob.cancel();
            basicInfoJob = null;
        }
        if (dealDetailJob != null) {
            dealDetailJob.cancel();
            dealDetailJob = null;
        }
    }

    protected void cancelRequests() {
        cancelJobs();
    }

    /** A queue price fills in the trade panel that the stock screen shows. */
    protected boolean isTradeLinkEnabled() {
        Activity activity = activityRef.get();
        return activity instanceof StockActivity && ((StockActivity) activity).isTradeFragmentVisible();
    }

    /** On the super level-2 screens a queue price goes to their trade buttons. */
    protected boolean isPriceClickEnabled() {
        Activity activity = activityRef.get();
        return activity instanceof SuperLv2Activity || activity instanceof HorizontalSuperLv2Activity;
    }

    /** The super level-2 screen of the stock. */
    protected void openSuperL2() {
        Activity activity = activityRef.get();
        if (activity != null && stock != null) {
            activity.startActivity(new Intent(activity, SuperLv2Activity.class).putExtra("stock", stock));
        }
    }

    /** More deals: the queue and deals of the stock on a screen of their own. */
    protected void openDealDetail() {
        Activity activity = activityRef.get();
        if (activity != null && stock != null) {
            activity.startActivity(new Intent(activity, BuySellQueueDetailActivity.class).putExtra("stock", stock));
        }
    }

    /** The full order book of the stock. */
    protected void onLookupAreaClick() {
        Activity activity = activityRef.get();
        if (activity != null && stock != null) {
            activity.startActivity(new Intent(activity, Level2QuotationActivity.class).putExtra("stock", stock));
        }
    }
}
