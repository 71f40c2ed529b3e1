/*
 * Opens the Hong Kong stock-pick screens and the convertible bond list against
 * StockDetailTestSupport. It checks the rows they show, sorting by a column, a failed sort and the
 * title bar refresh. A screen is reached either through CustomURL, whose started intent is read
 * from the application's shadow and then opened with the test support, or by opening the activity
 * directly with extras. The static cell and header helpers read a row's text and find a sortable
 * column's header; LimitUpTest uses them too.
 */
package com.elveza.android.stockpick;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stockpick.activity.ConvertibleBondListActivity;
import com.elveza.android.stockpick.activity.StockPickHKActivity;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.util.CustomURL;
import com.elveza.config.SelectStockHKConfig;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Hong Kong stock-pick lists: a list opens from its URL with the stand-in's rows, sorts by a column, opens a stock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HKStockPickListTest {

    private StockDetailTestSupport app;

    @Before
    public void start() throws Exception {
        app = StockDetailTestSupport.start();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Returns null when the row is not laid out yet, so waitFor keeps polling instead of failing
     * on a missing view.
     */
    static String cell(RecyclerView list, int row, int id) {
        View item = list.getLayoutManager().findViewByPosition(row);
        return item == null ? null : ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * The sortable bar's first child holds one text cell per column. Matching by prefix still
     * finds a header after a sort arrow has been added to its text.
     */
    static View header(ViewGroup bar, String title) {
        ViewGroup cells = (ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (((TextView) cells.getChildAt(i)).getText().toString().startsWith(title)) {
                return cells.getChildAt(i);
            }
        }
        // No column starts with the title; a caller that clicks the result would then throw a
        // NullPointerException.
        return null;
    }

    @Test
    public void decisionListSortsByAColumnAndOpensAStock() throws Exception {
        CustomURL.handle("dfcft://stockpickhk/dkdecision");
        // CustomURL starts the screen from the application, so the intent is taken from the
        // application's shadow rather than from an activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockPickHKActivity.class.getName(), started.getComponent().getClassName());
        // The intent is only recorded by Robolectric, not run; app.open builds the screen from it.
        StockPickHKActivity screen = app.open(StockPickHKActivity.class, started);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);

        assertTrue(StockDetailTestSupport.waitFor(() -> "腾讯控股".equals(cell(list, 0, R.id.tv_stock_name))));
        assertEquals("1.62%", cell(list, 0, R.id.tv_increase));
        // This third row moves to the top once the order is reversed below.
        assertEquals("汇丰控股", cell(list, 2, R.id.tv_stock_name));

        // the list came by rise, descending: a tap on the rise column sorts it ascending
        header((ViewGroup) screen.findViewById(R.id.tb_sortable), "涨跌幅").performClick();
        assertTrue(StockDetailTestSupport.waitFor(() -> "汇丰控股".equals(cell(list, 0, R.id.tv_stock_name))));
        // The sorted column's header gains an up arrow, and header still finds it because it
        // matches by prefix.
        assertEquals("涨跌幅↑", ((TextView) header((ViewGroup) screen.findViewById(R.id.tb_sortable), "涨跌幅")).getText().toString());

        // After the sort, the third row holds the stock that was first before it.
        list.getLayoutManager().findViewByPosition(2).performClick();
        Intent stock = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.elveza.android.activity.StockActivity", stock.getComponent().getClassName());
        assertEquals("HK|00700", ((Stock) stock.getSerializableExtra("stock")).getStockNum());
        // The stock screen receives the list's stocks as neighbours, three of them.
        assertEquals(3, ((NearStockManager) stock.getSerializableExtra("KEY_NEAR_STOCK_MANAGER")).getCount());
    }

    @Test
    public void aFailedSortShowsTheErrorAndTheLastOrder() throws Exception {
        // Page type 1 selects a different list, opened here without a URL.
        StockPickHKActivity screen = app.open(StockPickHKActivity.class, new Intent().putExtra("arg_page_type", 1));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertTrue(StockDetailTestSupport.waitFor(() -> "美团-W".equals(cell(list, 0, R.id.tv_stock_name))));

        // the service can no longer be reached
        SelectStockHKConfig.baseUrl.updateCurrentConfig("http://127.0.0.1:1/hkpick.quotes.example/");
        final ViewGroup bar = (ViewGroup) screen.findViewById(R.id.tb_sortable);
        header(bar, "营收").performClick();
        // The arrow appears as soon as the header is tapped, before any answer arrives.
        assertEquals("营收↓", ((TextView) header(bar, "营收")).getText().toString());
        assertTrue(StockDetailTestSupport.waitFor(() -> StockDetailTestSupport.shows(screen.findViewById(R.id.v_loading), "网络不给力，请检查网络设置")));
        // Once the request fails, the previous sort column gets its arrow back and the tapped
        // column loses its own.
        assertEquals("涨跌幅↓", ((TextView) header(bar, "涨跌幅")).getText().toString());
        assertEquals("营收", ((TextView) header(bar, "营收")).getText().toString());
    }

    @Test
    public void convertibleBondsRefreshTheRowsOnScreenFromTheTitleBar() throws Exception {
        CustomURL.handle("dfcft://stockpickhk/convertiblebond");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConvertibleBondListActivity.class.getName(), started.getComponent().getClassName());
        ConvertibleBondListActivity screen = app.open(ConvertibleBondListActivity.class, started);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // latest purchase first; a bond without a price shows the placeholder
        assertTrue(StockDetailTestSupport.waitFor(() -> "南银转债".equals(cell(list, 0, R.id.tv_bond_name))));
        assertEquals("--", cell(list, 0, R.id.tv_bj_value));
        assertEquals("3.10%", cell(list, 2, R.id.tv_yjl_rate));

        final TextView refresh = ((RefreshableTitleBar) screen.findViewById(R.id.title_bar)).getRightCtv();
        refresh.performClick();
        // The label changes as soon as the bar is clicked, before the rows are asked for again.
        assertEquals("刷新中", refresh.getText().toString());
        // the rows on screen are asked for again, and the bar ends its refresh when they come
        assertTrue(StockDetailTestSupport.waitFor(() -> "刷新".equals(refresh.getText().toString())));
        assertEquals("南银转债", cell(list, 0, R.id.tv_bond_name));
        // The refresh replaces the rows in place, keeping the same first row and the same count.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
