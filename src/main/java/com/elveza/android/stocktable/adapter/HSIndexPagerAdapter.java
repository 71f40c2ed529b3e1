package com.elveza.android.stocktable.adapter;

import android.support.v4.app.FragmentManager;

import com.elveza.android.stockdetail.fragment.chart.SelfStockMinuteChartFragment;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The minute charts of the followed indexes on the quote home, one page each.
 */
public class HSIndexPagerAdapter extends SelfStockIndexFPAdapter {

    public HSIndexPagerAdapter(FragmentManager fragmentManager, ArrayList<SelfStockMinuteChartFragment> fragments) {
        super(fragmentManager, fragments);
    }

    /** Page i shows stock i; pages made before are bound again. */
    public void setStocks(List<Stock> list) {
        stocks = new ArrayList<>(list);
        for (int i = 0; i < getCount(); i++) {
            getItem(i);
        }
        notifyDataSetChanged();
    }
}
