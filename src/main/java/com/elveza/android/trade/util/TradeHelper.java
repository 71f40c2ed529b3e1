package com.elveza.android.trade.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * The part of the most that may be bought which the buy pages fill in the quantity: the
 * position the user chose (0 all, 1 a half, 2 a third, 3 a quarter; -1 none chosen, the page
 * then fills the most only into an empty quantity), kept on the device.
 */
public final class TradeHelper {

    private static final String PREFS = "trade_local";
    private static final String KEY_POSITION = "position_index";

    private TradeHelper() {
    }

    public static int getPositionIndex(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_POSITION, -1);
    }

    /** The quantity for the most that may be bought: its chosen part in whole lots of 100. */
    public static String formatByAccount(Context context, String maxQuantity) {
        int index = getPositionIndex(context);
        if (index <= 0 || !AccountCipher.isNumeric(maxQuantity)) {
            return maxQuantity;
        }
        long max = new BigDecimal(maxQuantity).longValue();
        return String.valueOf(max / (index + 1) / 100 * 100);
    }
}
