package com.elveza.android.stockpick.table;

import com.elveza.android.stock.R;
import com.elveza.android.util.AppContext;

/**
 * The colours of the stock-pick tables: red for a rise, green for a fall, grey for no change,
 * and the plain text colour.
 */
public final class RiseColorUtil {

    private RiseColorUtil() {
    }

    public static int getRiseColor() {
        return color(R.color.invest_stock_rise);
    }

    public static int getFallColor() {
        return color(R.color.stkpick_fall);
    }

    public static int getFlatColor() {
        return color(R.color.stkpick_flat);
    }

    public static int getNormalColor() {
        return color(R.color.stkpick_text);
    }

    /** The colour of a change: by its sign. */
    public static int getColor(double change) {
        return change > 0 ? getRiseColor() : change < 0 ? getFallColor() : getFlatColor();
    }

    /** The colour of a change written as text ("+1.20", "-0.35%"); no number is flat. */
    public static int getColor(String change) {
        return getColor(PriceUtil.toNumber(change));
    }

    public static int getRiseColor(String change) {
        return getColor(change);
    }

    public static int getColorByValue(String change) {
        return getColor(change);
    }

    /** Red when the value is above the threshold, green below, grey at it or with no number. */
    public static int getColorByThreshold(String value, String threshold) {
        try {
            return getColor(PriceUtil.compare(value, threshold));
        } catch (RuntimeException e) {
            return getFlatColor();
        }
    }

    private static int color(int id) {
        return AppContext.getContext().getResources().getColor(id);
    }
}
