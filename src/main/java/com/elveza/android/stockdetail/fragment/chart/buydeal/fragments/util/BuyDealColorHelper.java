package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util;

import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;

/**
 * The colour of a price by how it compares with the previous close: red above, green below,
 * white level with it.
 */
public class BuyDealColorHelper {

    /** diff: above 0 when the price is above the close, below 0 when under it. */
    public static int getPriceColor(int diff) {
        return ColorUtil.getColor(diff > 0 ? R.color.em_skin_color_20 : diff < 0 ? R.color.em_skin_color_19 : R.color.equal_white);
    }
}
