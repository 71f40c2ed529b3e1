/*
 * Opens the stock screen for one stock through the shared stock detail support, which also starts
 * and stops the servers. The test then selects the news, notices and reports bottom tabs in turn.
 * Each tab's lists arrive asynchronously, so every check polls with waitFor over the same bottom
 * view.
 */
package com.elveza.android.news;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.library.cache.db.DbCache;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.elveza.android.stockdetail.StockDetailTestSupport.shows;
import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

/** The stock screen's news, notices and reports tabs show the stock's lists from the news servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockNewsTabsTest {

    /**
     * The servers started in startServers and stopped in stopServers.
     */
    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        // The database cache is initialised before the servers start and before any activity
        // opens.
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        servers = StockDetailTestSupport.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void newsNoticesAndReportsOfTheStockAreShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"));
        // open builds the activity from this intent, so the screen starts on the given stock.
        StockActivity activity = servers.open(StockActivity.class, intent);
        // Captured once; all three tabs are checked inside this same bottom view.
        View page = activity.getCurrentStockItem().getBottomView();

        activity.getCurrentStockItem().selectBottomTab("新闻");
        assertTrue(waitFor(() -> shows(page, "沪指震荡收涨 两市成交额超八千亿")));

        activity.getCurrentStockItem().selectBottomTab("公告");
        assertTrue(waitFor(() -> shows(page, "关于召开年度股东大会的通知") && shows(page, "年度报告披露")));

        // reports: the analysts' ratings and profit forecasts as tables, then the reports
        activity.getCurrentStockItem().selectBottomTab("研报");
        // The report list is checked on its own first.
        assertTrue(waitFor(() -> shows(page, "浦发银行：息差企稳 资产质量改善")));
        // The rating and forecast tables are waited for separately, so they may fill in after the
        // report list.
        assertTrue(waitFor(() -> shows(page, "机构评级") && shows(page, "周期  评级  买入  增持  中性  卖出  家数")
                && shows(page, "近一月  买入  5  2  0  0  7") && shows(page, "2016  2.10  7.50")));
    }
}
