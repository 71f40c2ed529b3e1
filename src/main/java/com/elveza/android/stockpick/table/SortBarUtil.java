package com.elveza.android.stockpick.table;

import android.view.Gravity;

import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar.SortItem;
import com.elveza.android.util.DensityUtil;

import java.util.List;

/**
 * The columns of the Hong Kong stock-pick tables and the convertible bonds: each page's header,
 * its columns' server sort fields, and the first order (by rise, or by purchase date, descending).
 * The columns are as wide as the cells of the page's rows.
 */
public final class SortBarUtil {

    private static final String NAME = "名称";

    private SortBarUtil() {
    }

    public static List<SortItem> setupDecisionTabs(SortableTitleBar bar) {
        return setup(bar, "RisePercent", NAME, null, "最新价", "NewPrice", "涨跌幅", "RisePercent",
                "D点时间", "DPointDateTime", "入选价", "InsertPrice");
    }

    public static List<SortItem> setupNewHighStageTabs(SortableTitleBar bar) {
        return setup(bar, "RisePercent", NAME, null, "最新价", "NewPrice", "涨跌幅", "RisePercent",
                "入选时间", "InsertTime", "入选价", "InsertPrice");
    }

    public static List<SortItem> setupIndustryLeaderTabs(SortableTitleBar bar) {
        return setup(bar, "RisePercent", NAME, null, "最新价", "NewPrice", "涨跌幅", "RisePercent",
                "入选时间", "InsertTime", "入选后涨幅", "PerfmRiseRate", "行业", null, "营收", "YS",
                "入选价", "InsertPrice");
    }

    public static List<SortItem> setupStockRateTabs(SortableTitleBar bar) {
        return setup(bar, "RisePercent", NAME, null, "最新价", "NewPrice", "涨跌幅", "RisePercent",
                "入选时间", "InsertTime", "评级", "StockRate", "入选价", "InsertPrice");
    }

    public static List<SortItem> setupValueGrowthTabs(SortableTitleBar bar) {
        return setup(bar, "RisePercent", NAME, null, "最新价", "NewPrice", "涨跌幅", "RisePercent",
                "入选时间", "InsertTime", "ROE", "ROE", "入选价", "InsertPrice");
    }

    public static List<SortItem> setupHkActiveDealItems(SortableTitleBar bar) {
        return setup(bar, "RisePercent", NAME, null, "最新价", "NewPrice", "涨跌幅", "RisePercent",
                "净买入", "NetBuy", "成交额", "TVal");
    }

    public static List<SortItem> initConvertibleBondTabs(SortableTitleBar bar) {
        return setup(bar, "PurchaseDate", "转债名称", null, "转债价", "BondNewPrice", "转债涨幅", "BondRisePercent",
                "正股价", "NewPrice", "正股涨幅", "RisePercent", "溢价率", "PremiumRate", "转股价", "SharePrice",
                "转股价值", "SwapValue", "回售触发价", "HSCFJ", "强赎触发价", "QSCFJ", "正股名称", null,
                "申购日期", "PurchaseDate", "上市日期", "ListDate");
    }

    /** The server's sort field of a column of the header, or null for a column that doesn't sort. */
    public static String getSortField(List<SortItem> items, SortItem item) {
        return items != null && items.contains(item) ? item.getSortField() : null;
    }

    public static String getSortKey(List<SortItem> items, SortItem item) {
        return getSortField(items, item);
    }

    /** Titles and sort fields in pairs (a null field: the column doesn't sort). */
    private static List<SortItem> setup(SortableTitleBar bar, String firstSort, String... columns) {
        bar.setHorizontalScrollEnable(true);
        SortItem first = null;
        for (int i = 0; i < columns.length; i += 2) {
            String field = columns[i + 1];
            SortItem item = new SortItem(columns[i], field != null,
                    DensityUtil.dp2px(i == 0 ? 105 : 80), i == 0 ? Gravity.LEFT : Gravity.RIGHT)
                    .setPadding(DensityUtil.dp2px(i == 0 ? 10 : 0), DensityUtil.dp2px(i == 0 ? 0 : 10))
                    .setSortField(field);
            bar.addItems(item);
            if (firstSort.equals(field) && first == null) {
                first = item;
            }
        }
        bar.restoreState(first, SortableTitleBar.STATE_DESC);
        bar.commitState(first, SortableTitleBar.STATE_DESC);
        return bar.getItems();
    }
}
