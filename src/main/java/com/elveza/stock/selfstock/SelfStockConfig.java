package com.elveza.stock.selfstock;

import android.content.Context;

import com.elveza.android.util.AppContext;
import com.elveza.stock.util.StockCodeUtil;

/**
 * 自选股页面之间共享的状态（当前分组、滚动和选中位置、排序复位、是否需要重新加载或同步），以及几条代码规则。
 */
public class SelfStockConfig {
    private static final String PREFS = "self_stock_config";

    /** 自选页的 tab；非默认分组的设置都在 1 下。 */
    public static int workSiteSubNo = 1;
    public static int currentGroupId;
    public static boolean hasLoaded;
    public static boolean needReload;
    public static boolean needSync;
    public static boolean sortReset;
    public static boolean isHorizontalShown;
    public static int scrollPosition;
    public static int firstVisiblePosition;
    public static int selectedPosition;
    public static String selectedCode;
    public static String selectedStockCode;

    /**
     * Only Shanghai, Shenzhen and Beijing stocks get the message reminders that pinning turns on.
     */
    public static boolean isPinned(String codeWithMarket) {
        return codeWithMarket != null && !StockCodeUtil.isNonAShare(codeWithMarket);
    }

    public static boolean hasShownPinTip(String uid) {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("pin_tip_" + uid, false);
    }

    public static void markPinTipShown(String uid) {
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("pin_tip_" + uid, true).apply();
    }

    /**
     * A code whose market the app does not know is kept in the group but not shown.
     */
    public static boolean isHiddenStock(String codeWithMarket) {
        return StockCodeUtil.getMarket(codeWithMarket) == null;
    }

    /**
     * Indexes and boards have no news of their own, so self-stock news leaves them out.
     */
    public static boolean isExcluded(String codeWithMarket) {
        return StockCodeUtil.isIndex(codeWithMarket) || StockCodeUtil.isAShareBlock(codeWithMarket);
    }
}
