package com.elveza.android.trade.util;

import android.content.Context;

/**
 * The trade pages' stored choices: the HK connect channel ("沪港通" or "深港通") an account
 * holding both trades through, the quantities and values the HK connect pages kept.
 */
public final class TradeUtil {

    private static final String PREFS = "trade_util";

    private TradeUtil() {
    }

    /** The HK connect channel chosen, the Shanghai connect unless another was kept. */
    public static String getGgtMarketName(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ggt_market_name", "沪港通");
    }

    /** The HK connect channel an account holding both trades through: {@link #getGgtMarketName}. */
    public static String getDefaultChannel(Context context) {
        return getGgtMarketName(context);
    }

    /** The quantity of the last HK connect buy kept, 0 for none. */
    public static int getLastTradeVolume(Context context) {
        return Math.max(0, getStoredValue(context, "last_trade_volume"));
    }

    /** The quantity of the last HK connect sell kept, 0 for none. */
    public static int getEntrustNumber(Context context) {
        return Math.max(0, getStoredValue(context, "entrust_number"));
    }

    /** The number kept under the key, -2 when none is. */
    public static int getStoredValue(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, -2);
    }
}
