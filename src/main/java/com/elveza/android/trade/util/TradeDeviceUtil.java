package com.elveza.android.trade.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The trade settings kept on the device: the buy ratio a new buy starts from (-1 for none), the
 * lot and the step of the quantity buttons, and the cash last known per account (in cents, -2
 * when not known).
 */
public class TradeDeviceUtil {

    private static final String PREFS = "trade_device";
    public static final long UNKNOWN = -2L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The buy ratio (1 all, 2 a half, 3 a third, 4 a quarter) a new buy fills, or -1. */
    public static int getMaxBuyRatio(Context context) {
        return prefs(context).getInt("max_buy_ratio", -1);
    }

    public static void setMaxBuyRatio(Context context, int ratio) {
        prefs(context).edit().putInt("max_buy_ratio", ratio).apply();
    }

    public static int getDefaultLotSize(Context context) {
        return prefs(context).getInt("lot_size", 100);
    }

    /** What the quantity buttons add or take away. */
    public static int getNumericId(Context context) {
        return prefs(context).getInt("quantity_step", getDefaultLotSize(context));
    }

    /** A price as the buy page shows it, to three decimals at most. */
    public static String formatBuyAmount(Context context, String price) {
        try {
            return new BigDecimal(price.trim()).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return price == null ? "" : price;
        }
    }

    public static long getAvailableFunds(Context context, String accountKey) {
        return prefs(context).getLong("funds_" + accountKey, UNKNOWN);
    }

    public static long getMaxAvailableFunds(Context context, String accountKey) {
        return prefs(context).getLong("max_funds_" + accountKey, UNKNOWN);
    }

    /** Keeps the cash of an account as last known (in cents), and the most it can spend. */
    public static void saveFunds(Context context, String accountKey, long available, long max) {
        prefs(context).edit().putLong("funds_" + accountKey, available).putLong("max_funds_" + accountKey, max).apply();
    }
}
