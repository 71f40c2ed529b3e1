package com.elveza.android.hk.trade.util;

import android.content.Context;
import android.text.TextUtils;

import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.util.AppContext;
import com.elveza.service.hk.trade.common.HkTradeDict;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * The HK trade pages' small rules: the order types offered and the default ones, the night
 * session's hours (kept from the trade configuration), grouping of large numbers and whether a
 * price input holds a usable price.
 */
public final class HkTradeDictHelper {

    private static final String PREFS = "hk_trade_dict";

    private HkTradeDictHelper() {
    }

    /** The order type an HK buy or sell starts with. */
    public static HkTradeDict getDefaultOrderType() {
        return HkTradeDict.wtsx_hk_zqxjp;
    }

    public static HkTradeDict getDefaultDict() {
        return HkTradeDict.wtsx_ggt_zqxjp;
    }

    public static HkTradeDict getDefaultBuyDict() {
        return HkTradeDict.wtsx_ggt_zqxjp;
    }

    /** The order type an HK connect buy starts with. */
    public static HkTradeDict getBuyDict() {
        return HkTradeDict.wtsx_ggt_zqxjp;
    }

    /** The order type an HK connect sell starts with. */
    public static HkTradeDict getSellDict() {
        return HkTradeDict.wtsx_ggt_zqxjp;
    }

    /** The HK connect order types. */
    public static HkTradeDict[] getGgtDicts() {
        return new HkTradeDict[]{HkTradeDict.wtsx_ggt_zqxjp, HkTradeDict.wtsx_ggt_jjxjp};
    }

    /** The start of the night session ("HH:mm"), empty when none is configured. */
    public static String getStartTime() {
        return prefs().getString("night_start", "");
    }

    public static String getEndTime() {
        return prefs().getString("night_end", "");
    }

    /** Keeps the night session's hours the trade configuration gives. */
    public static void setNightSession(String start, String end) {
        prefs().edit().putString("night_start", start).putString("night_end", end).apply();
    }

    /** A number grouped by thousands with its decimals kept: "1234567.5" gives "1,234,567.50". */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "--";
        }
        try {
            BigDecimal value = new BigDecimal(number.replace(",", "").trim());
            return new DecimalFormat("#,##0.00").format(value);
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** Whether a price input holds a price above zero. */
    public static boolean isValidPrice(EditTextWithDel input) {
        if (input == null) {
            return false;
        }
        String text = input.getRealText().toString().trim();
        try {
            return !TextUtils.isEmpty(text) && new BigDecimal(text).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether an input is shown and can take keys. */
    public static boolean isKeyboardReady(EditTextWithDel input) {
        return input != null && input.isShown() && input.isEnabled();
    }

    private static android.content.SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
