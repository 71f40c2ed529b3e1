package com.elveza.android.stockdetail.fragment;

/**
 * The Shenzhen entrust chart: the orders waiting at a price, asked of the quote service as for
 * Shanghai stocks.
 */
public class SZEntrustChartFragment extends SHEntrustChartFragment {
}
