package com.elveza.android.trade.util;

import android.content.Context;

/**
 * The trade pages' stored choices: the HK connect channel ("沪港通" or "深港通") an account
 * holding both trades through.
 */
public final class TradeUtil {

    private static final String PREFS = "trade_util";

    private TradeUtil() {
    }

    /** The HK connect channel chosen, the Shanghai connect unless another was kept. */
    public static String getGgtMarketName(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ggt_market_name", "沪港通");
    }
}
