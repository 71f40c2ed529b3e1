/*
 * Robolectric tests of QuoteListActivity as opened by two list URLs. Each test hands a URL to
 * CustomURL.handle, takes the started Intent from the application's shadow and opens it with the
 * StockDetailTestSupport handle. A helper then reduces the table's data to one string, and
 * idleUntil polls until that string equals the expected one. setUp runs QuoteTestSupport.initApp
 * for app state and fresh quote connections before it starts the handle.
 */
package com.elveza.android.stocktable;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.data.DataBundle;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.stocktable.ui.view.table.UnitaryTableView;
import com.elveza.android.ui.tableview.TableView;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.CustomURL;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.manager.RecentStockRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recently viewed URL lists the stocks that were opened, with their prices from the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentlyViewedTest {

    private StockDetailTestSupport app;

    @Before
    public void setUp() throws Exception {
        QuoteTestSupport.initApp();
        app = StockDetailTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Formats each of the first two stocks at most as name, last price and change, with ';' after
     * each; an empty table gives an empty string, which keeps idleUntil polling.
     */
    private static String rows(UnitaryTableView table) {
        StringBuilder rows = new StringBuilder();
        // the two viewed last; earlier tests may have viewed others
        List<StockInfo> stocks = table.getAdapter().getData(true);
        // Math.min keeps subList in range while fewer than two rows have loaded.
        for (StockInfo stock : stocks.subList(0, Math.min(2, stocks.size()))) {
            rows.append(stock.getName()).append(' ').append(stock.getDisplayLastSale()).append(' ').append(stock.getDisplayParentChg()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void recentlyViewedUrlListsTheOpenedStocksWithTheirPrices() throws Exception {
        // as the stock page records each stock it opens
        RecentStockRecorder.getInstance().add("SH600000", "浦发银行");
        RecentStockRecorder.getInstance().add("HK|00700", "腾讯控股");

        CustomURL.handle("dfcft://quotelist/recently");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuoteListActivity.class.getName(), started.getComponent().getClassName());
        final QuoteListActivity screen = app.open(QuoteListActivity.class, started);
        final UnitaryTableView table = (UnitaryTableView) screen.findViewById(R.id.recently_tableview);

        // the last opened first, each with its price and rise
        String expected = "腾讯控股 289.600 -2.29%;浦发银行 6.66 0.60%;";
        // The display texts are compared exactly: the HK price has three decimals and the SH price
        // two.
        assertEquals(expected, QuoteTestSupport.idleUntil(expected, () -> rows(table)));
    }

    /**
     * Joins the code of every row in the TableView's list with spaces; while the table or its list
     * is missing, it returns an empty string.
     */
    private static String boardCodes(QuoteListActivity screen) {
        TableView table = (TableView) screen.findViewById(R.id.tableview);
        // Child 1 of the TableView is taken as the ListView that holds its rows.
        ListView rows = table == null ? null : (ListView) table.getChildAt(1);
        StringBuilder codes = new StringBuilder();
        for (int i = 0; rows != null && i < rows.getAdapter().getCount(); i++) {
            // Each adapter item is a DataBundle whose code is read by StockListRequest.KEY_CODE.
            codes.append(((DataBundle) rows.getAdapter().getItem(i)).get(StockListRequest.KEY_CODE)).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void boardRankingUrlsListAllBoardsOrTheRegionBoards() throws Exception {
        CustomURL.handle("dfcft://quotelist/bkall");
        // Opens the Intent that the bkall URL has just started on the application's shadow.
        final QuoteListActivity all = app.open(QuoteListActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("全部板块", ((EMTitleBar) all.findViewById(R.id.quote_list_titlebar)).getTitleCtv().getText().toString());
        // industry and concept boards alike, by change rate
        String expected = "BI0475 BI0477 BI0738";
        assertEquals(expected, QuoteTestSupport.idleUntil(expected, () -> boardCodes(all)));

        CustomURL.handle("dfcft://quotelist/bkregion");
        QuoteListActivity region = app.open(QuoteListActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("地域板块", ((EMTitleBar) region.findViewById(R.id.quote_list_titlebar)).getTitleCtv().getText().toString());
        // The region list must keep its message view hidden.
        assertEquals(View.GONE, region.findViewById(R.id.quote_list_message).getVisibility());
    }
}
