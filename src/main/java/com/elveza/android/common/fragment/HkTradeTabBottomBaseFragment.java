package com.elveza.android.common.fragment;

/** The tabs (holdings, orders) that an HK asset page may show under its figures. */
public abstract class HkTradeTabBottomBaseFragment extends TradeTabBaseFragment {
}
