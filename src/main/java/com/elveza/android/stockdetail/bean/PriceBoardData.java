package com.elveza.android.stockdetail.bean;

import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;

/**
 * The quote figures beside a small minute chart, as shown: open, high, low against the base
 * price, turnover, order ratio, and the rising, falling and flat counts of an index.
 */
public class PriceBoardData {

    public int priceDecimal;
    public int displayDecimal;
    public long openPriceValue;
    public String openPrice = "";
    public String basePrice = "";
    public String highPrice = "";
    public String lowPrice = "";
    public String amount = "";
    public String weiBi = "";
    public String upCount = "";
    public String downCount = "";
    public String flatCount = "";

    /** Red above the base price, green below, the flat colour at it or when either is no number. */
    public static int getPriceColor(String price, String basePrice) {
        try {
            int compare = Double.compare(Double.parseDouble(price), Double.parseDouble(basePrice));
            return ColorUtil.getColor(compare > 0 ? R.color.em_skin_color_20 : compare < 0 ? R.color.em_skin_color_19 : R.color.em_skin_color_12);
        } catch (NumberFormatException | NullPointerException e) {
            return ColorUtil.getColor(R.color.em_skin_color_12);
        }
    }
}
