/*
 * The stock is read from the intent, and the screen closes at once if there is none. It hosts a
 * single StockChartGroupFragment, found or added under a fixed tag, which is bound to the stock
 * and given the chart the portrait screen had open. The fragment is activated and inactivated with
 * the activity's resume and pause. The close button, the back key and the fragment's full-screen
 * toggle all go through backToPortrait, which starts StockActivity with the passed-on extras and
 * the chart now shown, then ends this screen.
 */
package com.elveza.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.StockChartGroupFragment;
import com.elveza.stock.bean.Stock;

import java.io.Serializable;

/**
 * The charts of a stock on the whole screen, turned sideways. Leaving it goes back to the stock
 * screen with the same stocks to swipe through and the chart shown here.
 */
public class HorizontalStockActivity extends BaseActivity {

    private Stock stock;
    private StockChartGroupFragment chartGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stock = (Stock) getIntent().getSerializableExtra("stock");
        if (stock == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_horizontal_stock);
        ((TextView) findViewById(R.id.horizontal_title)).setText(stock.getStockName() + "  " + stock.getCode());
        findViewById(R.id.horizontal_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPortrait();
            }
        });
        // Looking the fragment up by tag first reuses the one the system restored after
        // recreation, instead of stacking a second one in the container.
        chartGroup = (StockChartGroupFragment) getSupportFragmentManager().findFragmentByTag("HorizontalChartGroup");
        if (chartGroup == null) {
            chartGroup = new StockChartGroupFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.horizontal_chart, chartGroup, "HorizontalChartGroup").commitNowAllowingStateLoss();
        }
        chartGroup.setOnFullScreenListener(new StockChartGroupFragment.OnFullScreenListener() {
            @Override
            public void onFullScreen() {
                backToPortrait();
            }
        });
        chartGroup.bindStock(stock);
        Serializable chart = getIntent().getSerializableExtra("KEY_STOCK_CHART_DEFAULT");
        // The instanceof check also skips a missing extra, which comes back as null.
        if (chart instanceof StockChartGroupFragment.StockChart) {
            chartGroup.setDefaultChart((StockChartGroupFragment.StockChart) chart);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chartGroup != null) {
            chartGroup.activate();
        }
    }

    @Override
    protected void onPause() {
        if (chartGroup != null) {
            chartGroup.inactivate();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        backToPortrait();
    }

    /** The chart tabs' clicks, as the stock screen hands them on. */
    public void handleTitleChartClickEvent(View v) {
        chartGroup.handleTitleChartClickEvent(v);
    }

    public void handleHistoryChartClickEvent(View v) {
        chartGroup.handleHistoryChartClickEvent(v);
    }

    private void backToPortrait() {
        Intent source = getIntent();
        Intent intent = new Intent(this, StockActivity.class);
        intent.putExtra("stock", stock);
        intent.putExtra("fromGuba", source.getBooleanExtra("fromGuba", false));
        intent.putExtra("noclearcache", source.getBooleanExtra("noclearcache", false));
        // Passed on unchanged so the portrait screen keeps the same list of nearby stocks to swipe
        // through.
        intent.putExtra("KEY_NEAR_STOCK_MANAGER", source.getSerializableExtra("KEY_NEAR_STOCK_MANAGER"));
        intent.putExtra("key_is_show_stock_navigation", source.getBooleanExtra("key_is_show_stock_navigation", false));
        // The chart shown now goes back under the same key this screen read its own default chart
        // from.
        intent.putExtra("KEY_STOCK_CHART_DEFAULT", chartGroup.getCurrentChart());
        startActivity(intent);
        superFinish();
    }
}
