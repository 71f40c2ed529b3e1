/*
 * Shows a stock's queue fragment full-screen. The Stock comes from the "stock" extra, and without
 * one the activity finishes at once. A new fragment gets an argument naming this activity and is
 * committed at once under the tag "queue". After recreation, the fragment already held by the
 * manager is reused. Both kinds are given the request suffix and the stock. onResume and onPause
 * switch its activity on and off.
 */
package com.elveza.android.stockdetail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.L2SHBuyDealFragment;
import com.elveza.stock.bean.Stock;

/**
 * The level-2 queue and deals of a stock on a screen of their own ("更多成交"): the queue chart
 * sizes its deals to the whole screen when told that it is shown here.
 */
public class BuySellQueueDetailActivity extends BaseActivity {

    private L2SHBuyDealFragment queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stock there is nothing to show, and queue stays null, which the resume and
        // pause guards allow for.
        Stock stock = (Stock) getIntent().getSerializableExtra("stock");
        if (stock == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_buysell_queue_detail);
        ((TextView) findViewById(R.id.nav_title)).setText(stock.getStockName() + " 买卖队列");
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager already holds the fragment. Adding a second one
        // would duplicate it, and its arguments can't be replaced.
        L2SHBuyDealFragment restored = (L2SHBuyDealFragment) getSupportFragmentManager().findFragmentByTag("queue");
        queue = restored != null ? restored : new L2SHBuyDealFragment();
        if (restored == null) {
            Bundle args = new Bundle();
            args.putString("BuySellQueueDetailActivity", BuySellQueueDetailActivity.class.getSimpleName());
            queue.setArguments(args);
        }
        // Set on every create, restored or new, so the value is applied either way.
        queue.setParameter("REQS_TAG_SUFFIX", "-QueueDetail");
        if (restored == null) {
            // Committed synchronously so that the fragment is attached before bindStock runs.
            getSupportFragmentManager().beginTransaction().add(R.id.queue_container, queue, "queue").commitNowAllowingStateLoss();
        }
        queue.bindStock(stock);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (queue != null) {
            // activate and inactivate pair with resume and pause, so the queue is only active
            // while the screen is in front.
            queue.activate();
        }
    }

    @Override
    protected void onPause() {
        if (queue != null) {
            queue.inactivate();
        }
        super.onPause();
    }
}
