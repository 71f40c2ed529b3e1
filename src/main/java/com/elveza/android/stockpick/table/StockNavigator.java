package com.elveza.android.stockpick.table;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.stockpick.activity.ConvertibleBondListActivity;
import com.elveza.android.stockpick.activity.LimitUpMonitorActivity;
import com.elveza.android.stockpick.activity.LimitUpRegularsActivity;
import com.elveza.android.stockpick.activity.LimitUpSubjectActivity;
import com.elveza.android.stockpick.activity.QualityGeneActivity;
import com.elveza.android.stockpick.activity.RelevantNewsListActivity;
import com.elveza.android.stockpick.activity.RelevantStockListActivity;
import com.elveza.android.stockpick.activity.ThematicInvestmentActivity;
import com.elveza.android.stockpick.activity.ThemeDetailActivity;
import com.elveza.android.stockpick.activity.ThemeListActivity;
import com.elveza.android.stockpick.activity.StockPickHKActivity;
import com.elveza.config.LimitUpConfig;

import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

/**
 * Opens the screens that the stock-pick pages lead to: a stock's quote screen (with the list it
 * was picked from, to swipe through), and the stock-pick screens themselves.
 */
public final class StockNavigator {

    private static final String STOCK_ACTIVITY = "com.elveza.android.activity.StockActivity";

    private StockNavigator() {
    }

    /** The stock's quote screen; the list's stocks can be swiped through there. */
    public static void openStock(Context context, NearStockManager manager, Stock stock) {
        Intent intent = new Intent();
        intent.setClassName(context, STOCK_ACTIVITY);
        intent.putExtra("stock", stock);
        intent.putExtra("KEY_NEAR_STOCK_MANAGER", manager);
        start(context, intent);
    }

    public static void open(Context context, NearStockManager manager, Stock stock) {
        openStock(context, manager, stock);
    }

    public static void openNearStocks(Context context, NearStockManager manager, Stock stock) {
        openStock(context, manager, stock);
    }

    /** One stock's quote screen, by its code with market. */
    public static void openStock(Context context, String codeWithMarket, String name) {
        NearStockManager manager = NearStockManager.newInstance();
        manager.add(codeWithMarket, name);
        manager.setCurrentPosition(0);
        openStock(context, manager, new Stock(codeWithMarket, name));
    }

    /**
     * Opens the stock-pick screen of a view name of the quote module (as CustomURL routes it):
     * the limit-up subject, the limit-up exposé page, theme investing, a theme's page, or a Hong Kong list by its page type
     * (6: the convertible bonds). False for a name that is no stock-pick screen.
     */
    public static boolean openByName(Context context, String viewName, Bundle extras) {
        if ("limitupsubject".equals(viewName)) {
            start(context, new Intent(context, LimitUpSubjectActivity.class));
        } else if ("limitupexpose".equals(viewName)) {
            openLimitUpExpose(context);
        } else if ("thematicinvestment".equals(viewName)) {
            start(context, new Intent(context, ThematicInvestmentActivity.class));
        } else if ("toptheme".equals(viewName) || "deepesttheme".equals(viewName)) {
            openThemeDetail(context, extras.getString("theme_id"), extras.getString("theme_name"));
        } else if ("StockPickHK".equals(viewName)) {
            int type = extras == null ? 0 : extras.getInt("arg_page_type");
            start(context, new Intent(context, type == 6 ? ConvertibleBondListActivity.class : StockPickHKActivity.class)
                    .putExtra("arg_page_type", type));
        } else {
            return false;
        }
        return true;
    }

    /** The web page that explains the day's limit-ups. */
    public static void openLimitUpExpose(Context context) {
        Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(context);
        intent.putExtra("url", LimitUpConfig.limitUpExposeH5Url.get());
        start(context, intent);
    }

    /** The whole list of the day's limit-ups of a kind (1 natural, 2 one-price, 3 touched). */
    public static void openLimitUpMonitor(Context context, String date, int monitorType) {
        start(context, new Intent(context, LimitUpMonitorActivity.class).putExtra("date", date).putExtra("monitor_type", monitorType));
    }

    /** The whole list of the day's stocks of good limit-up genes. */
    public static void openQualityGene(Context context, String date) {
        start(context, new Intent(context, QualityGeneActivity.class).putExtra("date", date));
    }

    /** The whole list of the stocks that often reached their limit up, as of the day. */
    public static void openLimitUpRegulars(Context context, String date) {
        start(context, new Intent(context, LimitUpRegularsActivity.class).putExtra("date", date));
    }

    /** A stock by its code and market prefix (SH, HK|). */
    public static void openStock(Context context, boolean isStockList, String code, String name, String market) {
        openStock(context, market + code, name);
    }

    public static void openStockPage(Context context, String codeWithMarket, String name) {
        openStock(context, codeWithMarket, name);
    }

    public static void openStockDetail(Context context, NearStockManager manager, Stock stock) {
        openStock(context, manager, stock);
    }

    /** A theme's page. */
    public static void openThemeDetail(Context context, String categoryCode, String categoryName) {
        start(context, new Intent(context, ThemeDetailActivity.class).putExtra("theme_id", categoryCode).putExtra("theme_name", categoryName));
    }

    public static void openTheme(Context context, String categoryCode, String categoryName, String categoryUrl) {
        openThemeDetail(context, categoryCode, categoryName);
    }

    public static void openHotSpotTheme(Context context, boolean isSwipe, String categoryCode, String categoryName, String categoryUrl) {
        openThemeDetail(context, categoryCode, categoryName);
    }

    public static void openTopic(Context context, String topicCode) {
        openThemeDetail(context, topicCode, null);
    }

    public static void openTopicList(Context context, boolean isMainForce, String topicCode, String topicTitle, String cateType) {
        openThemeDetail(context, topicCode, topicTitle);
    }

    /** Themes (codes joined by commas): with relevant, the stocks of them all; else the theme's page. */
    public static void openTheme(Context context, boolean isRelevant, String categoryCodes, String categoryNames, String title) {
        if (isRelevant) {
            openStockList(context, title, categoryCodes);
        } else {
            openThemeDetail(context, categoryCodes, categoryNames);
        }
    }

    /** The stock of a news item: its page by the code with market (openCode). */
    public static void openDetail(Context context, boolean isMarketOpen, String stockName, String openCode, String secuCode) {
        openStock(context, openCode, stockName);
    }

    /** The hot themes' list. */
    public static void openThemeList(Context context) {
        start(context, new Intent(context, ThemeListActivity.class));
    }

    /** The stocks of themes (codes joined by commas). */
    public static void openStockList(Context context, String title, String categoryCodes) {
        start(context, new Intent(context, RelevantStockListActivity.class).putExtra("arg_title", title).putExtra("arg_category_codes", categoryCodes));
    }

    /** The news of themes (codes joined by commas). */
    public static void openNewsList(Context context, String title, String categoryCodes) {
        start(context, new Intent(context, RelevantNewsListActivity.class).putExtra("arg_title", title).putExtra("arg_category_codes", categoryCodes));
    }

    /** A news article's web page. */
    public static void openNews(Context context, String url) {
        Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(context);
        intent.putExtra("url", url);
        start(context, intent);
    }

    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
