/*
 * Pages through a fixed list of minute-chart fragments that the caller supplies. bindStocks fills
 * the shared stocks list with two entries (slots 0 and 1) and passes each stock to the fragment at
 * the same position. getItem binds again when the pager builds a page. bindFragment restarts a
 * fragment only when its stock code changes, so binding the same codes again leaves running
 * fragments alone. The lock guards writes to stocks in bindStocks.
 */
package com.elveza.android.stocktable.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elveza.android.stockdetail.fragment.chart.SelfStockMinuteChartFragment;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/*
 * ClassName: com.elveza.android.stocktable.adapter.SelfStockIndexFPAdapter
 */
public class SelfStockIndexFPAdapter extends FragmentPagerAdapter {

    /**
     * Held only while bindStocks creates or updates stocks.
     */
    private final Object lock = new Object();

    private ArrayList<SelfStockMinuteChartFragment> fragments;

    protected List<Stock> stocks;

    private String tagSuffix = "";

    public SelfStockIndexFPAdapter(FragmentManager fragmentManager,
                                   ArrayList<SelfStockMinuteChartFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }


    /**
     * 绑定自选股数据到页面
     *
     * @param minusStockNum 第一个股票代码
     * @param mintusName    股票名称
     * @param plusStockNum  第二个股票代码
     * @param plusName      股票名称
     */
    public void bindStocks(String minusStockNum, String mintusName, String plusStockNum, String plusName) {
        // With no pages, or with either code empty, nothing is bound and stocks keeps its old
        // contents.
        int size = getCount();
        if (size == 0 || StringUtils.isEmpty(minusStockNum) || StringUtils.isEmpty(plusStockNum)) {
            return;
        }

        synchronized (lock) {
            if (stocks == null) {
                stocks = new ArrayList<Stock>(size);
            }
            int currentSize = stocks.size();
            Stock minusS = null;

            // Slots are filled in order. An empty list gets the minus stock appended at index 0
            // and then the plus stock at index 1. A list of one entry keeps or replaces slot 0 and
            // appends slot 1.
            if (currentSize >= 1) {
                minusS = stocks.get(0);
            }

            if (minusS == null) {
                stocks.add(new Stock(minusStockNum, mintusName));
            }
            if (minusS != null) {
                // Slot 0 is replaced only when its stored code is empty or different. An equal
                // code keeps the existing Stock even if the name passed in has changed.
                if (StringUtils.isEmpty(minusS.getStockNum())
                        || !minusS.getStockNum().equals(minusStockNum)) {
                    stocks.set(0, new Stock(minusStockNum, mintusName));
                }
            }

            Stock plusS = null;
            if (currentSize >= 2) {
                plusS = stocks.get(1);
            }
            if (plusS == null) {
                stocks.add(new Stock(plusStockNum, plusName));
            }
            if (plusS != null) {
                if (StringUtils.isEmpty(plusS.getStockNum())
                        || !plusS.getStockNum().equals(plusStockNum)) {
                    stocks.set(1, new Stock(plusStockNum, plusName));
                }
            }
        }
        // Every page is offered its stock. Because stocks holds at most two entries here, pages at
        // index 2 or above stop at bindFragment's size check.
        for (int i = 0; i < size; i++) {
            SelfStockMinuteChartFragment fragment = fragments.get(i);
            bindFragment(fragment, i);
        }
        notifyDataSetChanged();
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public Fragment getItem(int position) {
        // The pager calls this when it builds a page, so pages created after bindStocks still get
        // their stock.
        SelfStockMinuteChartFragment fragment = fragments.get(position);
        bindFragment(fragment, position);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }


    private void bindFragment(SelfStockMinuteChartFragment fragment, int position) {
        // Without a stock for this position yet, or with an empty code, the fragment is left as it
        // is.
        if (fragment == null || stocks == null || stocks.size() <= position) {
            return;
        }
        Stock stock = stocks.get(position);
        if (stock == null || StringUtils.isEmpty(stock.getStockNum())) {
            return;
        }
        Stock oldStock = fragment.getStock();
        // Example: a fragment showing code A given stock A does nothing. Given stock B, it is
        // inactivated, receives the tag suffix and B, and is activated again.
        if (oldStock == null || StringUtils.isEmpty(oldStock.getStockNum())
                || !oldStock.getStockNum().equals(stock.getStockNum())) {
            Logger.log("SelfStockIndexFPAdapter",
                    "bindData:" + stock.getStockNum());
            // The fragment is stopped before its parameter and stock change and started again only
            // after both are set.
            fragment.inactivate();
            fragment.setParameter("REQS_TAG_SUFFIX", tagSuffix);
            fragment.bindStock(stock);
            fragment.activate();

        }
    }

    /**
     * Affects only fragments bound after this call, because bindFragment reads tagSuffix at bind
     * time.
     */
    public void setTagSuffix(String tagSuffix) {
        this.tagSuffix = tagSuffix;
    }

    /**
     * 查找页面中的股票索引
     *
     * @param stockNum 股票代码
     * @return 返回索引值, 如果找不到返回-1
     */
    public int indexOfStock(String stockNum) {
        // Linear scan that returns the first matching position. It gives -1 when the code is
        // empty, when nothing has been bound, or when no entry matches.
        int result = -1;
        if (!StringUtils.isEmpty(stockNum) && stocks != null) {
            int size = stocks.size();
            for (int i = 0; i < size; i++) {
                Stock item = stocks.get(i);
                if (stockNum.equals(item.getStockNum())) {
                    result = i;
                    break;
                }
            }

        }
        return result;
    }


}
