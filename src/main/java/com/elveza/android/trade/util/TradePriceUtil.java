package com.elveza.android.trade.util;

import android.content.Context;
import android.text.TextUtils;

import com.elveza.service.trade.bean.quote.StockGroupPriceData;

import java.math.BigDecimal;

/**
 * The best prices of a stock's quote, as the entrust pages' price hints show them: in units of
 * the quote's decimals (6.66 with 2 decimals is 666), -2 when the quote has none.
 */
public final class TradePriceUtil {

    public static final long NO_PRICE = -2;

    private TradePriceUtil() {
    }

    /** The best ask. */
    public static long getSellPrice(Context context, StockGroupPriceData data) {
        return data == null ? NO_PRICE : scaled(data.getSellOne(), data.getDelLen());
    }

    /** The best bid. */
    public static long getBuyPrice(Context context, StockGroupPriceData data) {
        return data == null ? NO_PRICE : scaled(data.getBuyOne(), data.getDelLen());
    }

    private static long scaled(String price, int decimals) {
        if (TextUtils.isEmpty(price) || !AccountCipher.isNumeric(price.trim())) {
            return NO_PRICE;
        }
        BigDecimal value = new BigDecimal(price.trim());
        return value.signum() <= 0 ? NO_PRICE : value.movePointRight(decimals > 0 ? decimals : 2).longValue();
    }
}
