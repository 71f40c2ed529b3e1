package com.elveza.android.stockdetail.util;

import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.minute.MinuteConfigData;
import com.elveza.android.minute.QuotaConfigData;
import com.elveza.android.minute.QuotaItemData;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * What the charts of a stock show and how they load, by the kind of stock; and the minute
 * chart's settings, kept for the normal and the level-2 chart.
 */
public class StockTypes {

    private static final String CONFIG_KEY = "minute_config";
    private static final String L2_CONFIG_KEY = "minute_config_l2";
    private static MinuteConfigData minuteConfig;
    private static MinuteConfigData l2MinuteConfig;

    /** A-shares open with a call auction. */
    public static boolean supportsCallAuction(Stock stock) {
        return stock != null && (stock.isHuShenGeGu() || stock.isJiJin() || stock.isDaPan());
    }

    /** The main-chart indicators are worked out for single A-shares. */
    public static boolean supportsMainQuota(Stock stock) {
        return stock != null && stock.isHuShenGeGu();
    }

    /** The money-flow indicators exist for single A-shares. */
    public static boolean supportsExtraQuota(Stock stock) {
        return stock != null && stock.isHuShenGeGu();
    }

    /** Boards and market indexes show turnover where others show volume. */
    public static boolean isAmountAsVolume(Stock stock) {
        return stock != null && (stock.isBankuai() || stock.isDaPan());
    }

    /** Whether the volume sub-chart may be switched off: only where turnover stands for it. */
    public static boolean isVolumeSwitchable(Stock stock) {
        return isAmountAsVolume(stock);
    }

    /** The first sub-chart's indicator. */
    public static String getDefaultQuota(Stock stock) {
        if (isAmountAsVolume(stock)) {
            return "成交额";
        }
        return stock != null && stock.isWaiHui() ? "跳动量" : "成交量";
    }

    /** Futures have open interest. */
    public static boolean hasPositionData(Stock stock) {
        return stock != null && (stock.isSPQH() || stock.isGJQH() || "CFFEX".equals(stock.getStockMarketStr()));
    }

    /** Shanghai 11xxxx and Shenzhen 12xxxx are bonds. */
    public static boolean isBond(Stock stock) {
        if (stock == null) {
            return false;
        }
        String code = stock.getCode();
        return ("SH".equals(stock.getStockMarketStr()) && code.startsWith("11"))
                || ("SZ".equals(stock.getStockMarketStr()) && code.startsWith("12"));
    }

    /** The average line is kept inside the price range where it is drawn: A-shares. */
    public static boolean useAvgPriceRange(Stock stock) {
        return stock != null && !stock.isToWindowsServer() && !stock.isBankuai();
    }

    public static boolean needAverageInRange(Stock stock) {
        return useAvgPriceRange(stock);
    }

    /** The five-day chart draws an average line where the minute rows carry one. */
    public static boolean hasAverageLine(Stock stock) {
        return useAvgPriceRange(stock);
    }

    /** The five-day chart draws the percent line beside the price for indexes and boards. */
    public static boolean hasSecondaryLine(Stock stock) {
        return stock != null && (stock.isDaPan() || stock.isBankuai());
    }

    public static boolean isFiveDaySupported(Stock stock) {
        return stock != null && !stock.isWaiHui() && !stock.isStockOptions();
    }

    /** HK quotes come in real time only with the HK level-2 permission; without it they are refreshed by hand. */
    public static boolean isHkSupported(Stock stock) {
        return stock != null && stock.isGangGu() && PermissionManager2.hasHkPermission();
    }

    /** HK quotes without push are polled slowly. */
    public static boolean useReducedRequest(Stock stock) {
        return stock != null && stock.isGangGu() && !PermissionManager2.hasHkPermission();
    }

    /** How often the minute quotes of other markets are asked again; null for pushed quotes. */
    public static LoopJob.Life getRepeatOption(Stock stock) {
        return stock != null && stock.isToWindowsServer() ? JobOptions.STANDARD : null;
    }

    /** The server of the five-day chart's requests; null for the default. */
    public static JobOptions getJobOption(Stock stock) {
        return stock != null && stock.isToWindowsServer() ? JobOptions.WINDOWS_SERVER : null;
    }

    /** The indicators that are on, in the user's order. */
    public static List<String> getQuotaNames(QuotaConfigData config) {
        List<String> names = new ArrayList<>();
        for (String name : config.getIndexList()) {
            Object item = config.getIndexMap().get(name);
            if (item instanceof QuotaItemData && ((QuotaItemData) item).isOn) {
                names.add(name);
            }
        }
        return names;
    }

    public static synchronized MinuteConfigData loadMinuteConfig() {
        return getMinuteConfig(false);
    }

    public static synchronized MinuteConfigData getMinuteConfig(boolean level2) {
        if (level2) {
            if (l2MinuteConfig == null) {
                l2MinuteConfig = MinuteConfigData.fromJson(PrefsUtil.getString(L2_CONFIG_KEY, null));
            }
            return l2MinuteConfig;
        }
        if (minuteConfig == null) {
            minuteConfig = MinuteConfigData.fromJson(PrefsUtil.getString(CONFIG_KEY, null));
        }
        return minuteConfig;
    }

    public static void saveMinuteConfig(MinuteConfigData config) {
        saveMinuteConfig(config, false);
    }

    public static synchronized void saveMinuteConfig(MinuteConfigData config, boolean level2) {
        if (level2) {
            l2MinuteConfig = config;
        } else {
            minuteConfig = config;
        }
        PrefsUtil.putString(level2 ? L2_CONFIG_KEY : CONFIG_KEY, config.toJson());
    }
}
