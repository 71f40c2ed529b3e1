package com.elveza.android.stocktable;

import android.app.Application;
import android.content.Intent;

import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.stocktable.ui.view.table.UnitaryTableView;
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

    private static String rows(UnitaryTableView table) {
        StringBuilder rows = new StringBuilder();
        // the two viewed last; earlier tests may have viewed others
        List<StockInfo> stocks = table.getAdapter().getData(true);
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
        assertEquals(expected, QuoteTestSupport.idleUntil(expected, () -> rows(table)));
    }
}
