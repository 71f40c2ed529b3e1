package com.elveza.android.stockpick.fragment;

/**
 * The stock-pick tab of the quote home: the A-share and Hong Kong stock-pick tools.
 */
public class StockPickFragment extends StockPickGroupFragment {
}
