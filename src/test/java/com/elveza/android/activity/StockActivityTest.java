/*
 * Robolectric tests of StockActivity, each screen opened through StockDetailTestSupport, which is
 * started before and stopped after every test. Data arrives after the screen opens, so checks pass
 * a condition to waitFor and assert on its result. text() reads a TextView from the current stock
 * page or the activity, and selectTab() switches the list below the charts by button label. The
 * tests cover the quote and labels, the chart tabs, swiping through a stock list, the bottom tabs
 * and the self-stock dock.
 */
package com.elveza.android.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.StockChartGroupFragment;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import com.elveza.android.stockdetail.StockDetailTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;



import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static com.elveza.android.stockdetail.StockDetailTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stock screen shows the stock's quote, its labels and charts, and swipes through its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockActivityTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    /**
     * Looks in the current stock page first, then the whole activity; a missing view gives an
     * empty string, so a waitFor on its text keeps failing instead of throwing.
     */
    private static String text(StockActivity activity, int id) {
        TextView view = (TextView) activity.getCurrentStockItem().findViewById(id);
        if (view == null) {
            view = (TextView) activity.findViewById(id);
        }
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void stockShowsItsQuoteLabelsAndCharts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"))
                .putExtra("fromGuba", true);
        final StockActivity activity = servers.open(StockActivity.class, intent);

        assertEquals("浦发银行", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertTrue(waitFor(() -> text(activity, R.id.tv_price).equals("6.66")));
        // 6.66 with a change of +0.04 means a previous close of 6.62, and 0.04 / 6.62 ≈ 0.60%; the
        // two fields are separated by two spaces.
        assertEquals("+0.04  +0.60%", text(activity, R.id.tv_change));
        // the quote server marks it as a margin stock of the Shanghai connect
        assertTrue(waitFor(() -> text(activity, R.id.code_text).contains("沪港通")));
        // The code text starts with the bare code, without the SH prefix, and carries the margin
        // mark.
        assertTrue(text(activity, R.id.code_text).startsWith("600000"));
        assertTrue(text(activity, R.id.code_text).contains("融"));

        StockChartGroupFragment charts = activity.getCurrentStockItem().getStockChartGroupFragment();
        // The one-day chart is the default; clicking the five-day tab switches the same group
        // fragment.
        assertEquals(StockChartGroupFragment.StockChart.ONE_DAY, charts.getCurrentChart());
        activity.getCurrentStockItem().findViewById(R.id.tab_five_day).performClick();
        assertEquals(StockChartGroupFragment.StockChart.FIVE_DAY, charts.getCurrentChart());
    }

    @Test
    public void swipingShowsTheNextStockOfTheList() throws Exception {
        // The list order is 600000, 600519, 000001 and the screen opens on the middle one, so one
        // page forward is 平安银行.
        NearStockManager list = NearStockManager.newInstance();
        list.add("SH600000", "浦发银行");
        list.add("SH600519", "贵州茅台");
        list.add("SZ000001", "平安银行");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600519", "贵州茅台"))
                .putExtra("KEY_NEAR_STOCK_MANAGER", list);
        final StockActivity activity = servers.open(StockActivity.class, intent);
        assertTrue(waitFor(() -> text(activity, R.id.title_name).equals("贵州茅台")));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Moves one page without smooth scrolling.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(waitFor(() -> text(activity, R.id.title_name).equals("平安银行")));
        // The chart group of the new page must carry the new stock, not the one the activity was
        // opened with.
        assertEquals("平安银行", activity.getCurrentStockItem().getStockChartGroupFragment().getStock().getStockName());
        assertTrue(waitFor(() -> !text(activity, R.id.tv_price).isEmpty() && !text(activity, R.id.tv_price).equals("--")));
        // the previous stock's flags (Shanghai connect) never come back on this one
        assertTrue(waitFor(() -> text(activity, R.id.code_text).contains("深港通")));
        // The counter makes the condition true after 100 evaluations even when the old flag never
        // shows, so this wait cannot hinge on the flag; its result is ignored and the assertFalse
        // below decides.
        int[] ticks = {0};
        waitFor(() -> text(activity, R.id.code_text).contains("沪港通") || ++ticks[0] > 100);
        assertFalse(text(activity, R.id.code_text).contains("沪港通"));
    }

    /**
     * Calls onTabSelected for every button whose text equals the label; with no match nothing
     * changes and the next wait fails.
     */
    private static void selectTab(StockActivity activity, String label) {
        com.elveza.android.ui.IndexBar bar = activity.getCurrentStockItem().getIndexBar();
        for (int i = 0; i < bar.getButtonCount(); i++) {
            if (label.equals(bar.getButtonText(i))) {
                activity.onTabSelected(i);
            }
        }
    }

    @Test
    public void listsBelowTheChartsShowTheOrderBookCompanyDataAndTheLevel2Notice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"))
                .putExtra("fromGuba", true);
        final StockActivity activity = servers.open(StockActivity.class, intent);
        // The bottom view is taken once and reused, so the test relies on later tab switches
        // changing its content in place.
        final android.view.View page = activity.getCurrentStockItem().getBottomView();

        selectTab(activity, "盘口");
        assertTrue(waitFor(() -> shows(page, "卖1") && shows(page, "6.67")));
        assertTrue(shows(page, "买1") && shows(page, "6.66"));

        selectTab(activity, "F10");
        assertTrue(waitFor(() -> shows(page, "上海浦东发展银行股份有限公司")));
        // its more button opens the company data screen, which shows the same data
        page.findViewById(R.id.f10_more).performClick();
        // Under Robolectric the click only records the started intent, so the company screen is
        // opened by hand from that intent.
        Intent f10 = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        android.app.Activity company = servers.open(com.elveza.android.stockdetail.activity.F10Activity.class, f10);
        assertTrue(waitFor(() -> shows(company.getWindow().getDecorView(), "上海浦东发展银行股份有限公司")));

        // the quote server grants no level-2 permission: the deals page shows its notice instead
        selectTab(activity, "明细");
        // The view is looked up inside the condition because it may not exist until the deals page
        // is built.
        assertTrue(waitFor(() -> page.findViewById(R.id.spread_layout) != null && page.findViewById(R.id.spread_layout).isShown()));
        assertTrue(!page.findViewById(R.id.level2_layout).isShown());
    }

    @Test
    public void hongKongShareHasItsNoticesAndReportsWithTheirRatings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("HK|00700", "腾讯控股"))
                .putExtra("fromGuba", true);
        final StockActivity activity = servers.open(StockActivity.class, intent);
        com.elveza.android.ui.IndexBar bar = activity.getCurrentStockItem().getIndexBar();
        // A Hong Kong stock's bar has notice and report buttons but no F10.
        assertTrue(bar.containsButton("公告") && bar.containsButton("研报") && !bar.containsButton("F10"));

        final android.view.View page = activity.getCurrentStockItem().getBottomView();
        selectTab(activity, "研报");
        // One row of the ratings table and the price 260.00 must both appear.
        assertTrue(waitFor(() -> shows(page, "近一月  买入  6  1  0  0  0") && shows(page, "260.00")));
    }

    @Test
    public void dockAddsTheStockToTheSelfStocksAndRemovesIt() throws Exception {
        // initSelfStock finishes later, so the test waits for isInitSuccess; removing SZ300750
        // first makes the dock start at 加自选 whatever earlier runs left.
        final SelfStockManager selfStocks = SelfStockManager.getInstance();
        selfStocks.initSelfStock();
        assertTrue(waitFor(selfStocks::isInitSuccess));
        selfStocks.removeSelfStock("SZ300750", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SZ300750", "宁德时代"))
                .putExtra("fromGuba", true);
        StockActivity activity = servers.open(StockActivity.class, intent);
        TextView dockAdd = (TextView) activity.findViewById(R.id.dock_add);
        assertEquals("加自选", dockAdd.getText().toString());

        dockAdd.performClick();
        assertTrue(waitFor(() -> selfStocks.isHaveSelfStock("SZ300750", true)));
        assertTrue(waitFor(() -> "设自选".equals(dockAdd.getText().toString())));

        // the dock's menu of a self-stock removes it
        dockAdd.performClick();
        // The second click opens a popup rather than removing at once; its list is found in the
        // application's latest popup window.
        android.widget.ListView menu = (android.widget.ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_layout_list);
        // Clicks each row whose item equals 删除自选; with no such row nothing is removed and the
        // waits below fail.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("删除自选".equals(menu.getItemAtPosition(i))) {
                org.robolectric.Shadows.shadowOf(menu).performItemClick(i);
            }
        }
        assertTrue(waitFor(() -> !selfStocks.isHaveSelfStock("SZ300750", true)));
        assertTrue(waitFor(() -> "加自选".equals(dockAdd.getText().toString())));
    }
}
