package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments;

import com.elveza.android.util.DensityUtil;

/**
 * The Hong Kong level-2 queue. Its queue layer's layout is shared by the Shanghai one: the list
 * above the deals keeps RESERVED_HEIGHT (its header and ten rows), and the deals get the rest.
 */
final class L2HKBuyDealFragment {

    static final int RESERVED_HEIGHT = DensityUtil.dp2px(24.0F + 10 * 16.0F);

    private L2HKBuyDealFragment() {
    }
}
