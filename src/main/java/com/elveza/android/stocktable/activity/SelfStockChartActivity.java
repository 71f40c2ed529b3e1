/*
 * Builds a swipeable pager of minute charts, one fragment per stock in the intent's serialized
 * list, and keeps the title bar's text in step with the selected page. The adapter receives the
 * fragments and the stock list together, so page i's fragment and stock i share an index. The
 * page-change listener and the starting title both read the stock name by that same index.
 */
package com.elveza.android.stocktable.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.SelfStockMinuteChartFragment;
import com.elveza.android.stocktable.adapter.HSIndexPagerAdapter;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 多股同列：自选股的分时图一页一只，左右滑动换股，从 key_current_stock_code 那只开始；标题是当前股票的名称。
 */
public class SelfStockChartActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_stock_chart);
        final List<Stock> stocks = (List<Stock>) getIntent().getSerializableExtra("KEY_STOCK_LIST");
        final EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.self_stock_chart_titlebar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no stocks there are no pages, and stocks.get(current) below would throw, so the
        // activity closes before building anything.
        if (stocks == null || stocks.isEmpty()) {
            finish();
            return;
        }
        ArrayList<SelfStockMinuteChartFragment> charts = new ArrayList<>();
        // One bare fragment is made per stock; the adapter ties each one to its stock by position
        // when setStocks is called.
        for (int i = 0; i < stocks.size(); i++) {
            SelfStockMinuteChartFragment chart = new SelfStockMinuteChartFragment();
            chart.setPriceBoardEnabled(true);
            charts.add(chart);
        }
        HSIndexPagerAdapter adapter = new HSIndexPagerAdapter(getSupportFragmentManager(), charts);
        adapter.setStocks(stocks);
        ViewPager pager = (ViewPager) findViewById(R.id.self_stock_chart_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleBar.setTitleText(stocks.get(position).getStockName());
            }
        });
        // Math.max turns any negative result from indexOfStock into 0, so a code that gives no
        // index opens the first page.
        int current = Math.max(0, adapter.indexOfStock(getIntent().getStringExtra("key_current_stock_code")));
        // Passing false jumps to the page without the scroll animation.
        pager.setCurrentItem(current, false);
        // The title for the starting page is set here directly rather than through the page-change
        // listener.
        titleBar.setTitleText(stocks.get(current).getStockName());
    }
}
