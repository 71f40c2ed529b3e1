package com.elveza.stock.selfstock;

import com.elveza.android.util.PrefsUtil;

/**
 * The message reminders that come with pinning a self-stock to the top: which stocks have them,
 * and whether a user has been told so once.
 */
public class SelfStockRemindHelper {

    private static final String TIP_SHOWN = "self_stock_top_remind_tip_";

    /** Shanghai and Shenzhen codes have reminders. */
    public static boolean isTopRemindStock(String stockCode) {
        return stockCode != null && (stockCode.startsWith("SH") || stockCode.startsWith("SZ"));
    }

    public static boolean isTopRemindTipShown(String uid) {
        return PrefsUtil.getBoolean(TIP_SHOWN + uid, false);
    }

    public static void markTopRemindTipShown(String uid) {
        PrefsUtil.putBoolean(TIP_SHOWN + uid, true);
    }
}
