/*
 * Places a price board fragment in a plain activity connected to StockDetailTestSupport's servers.
 * It registers the board with a ChartDataSource whose listener captures the quote bundle the board
 * publishes. The board is added and committed, linked to the source and bound to a stock before it
 * is activated. It is inactivated once a quote has arrived, before the values are checked.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.elveza.android.chart.ChartDataSource;
import com.elveza.android.data.DataBundle;
import com.elveza.stock.bean.Stock;

import com.elveza.android.stockdetail.StockDetailTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;


import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The quote board asks the quote server for the stock and hands the quote to the other charts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceBoardFragmentTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void quoteOfTheStockGoesToTheListenersWithItsLimits() throws Exception {
        // A one-element array lets the lambda store the bundle, since a lambda can only capture
        // effectively final locals.
        final DataBundle[] received = new DataBundle[1];
        ChartDataSource source = new ChartDataSource();
        source.addListener(data -> received[0] = data.get(PriceBoardFragment.KEY_QUOTE));
        PriceBoardFragment board = new PriceBoardFragment();
        FragmentActivity activity = servers.open(FragmentActivity.class, null);
        // commitNow attaches the board at once, before the source link and the stock are set.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        source.addChart(board);
        board.bindStock(new Stock("SH600000", "浦发银行"));
        board.activate();
        // assertNotNull below checks that a quote actually came.
        waitFor(() -> received[0] != null);
        board.inactivate();

        assertNotNull(received[0]);
        BigDecimal preClose = received[0].get(PriceBoardFragment.KEY_LAST_CLOSE);
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 6.62 and 6.620 would count as different.
        assertEquals(0, new BigDecimal("6.62").compareTo(preClose));
        // 7.28 and 5.96 are the previous close of 6.62 raised and lowered by ten percent (7.282
        // and 5.958), rounded to cents.
        assertEquals(0, new BigDecimal("7.28").compareTo(received[0].get(PriceBoardFragment.KEY_LIMIT_UP)));
        assertEquals(0, new BigDecimal("5.96").compareTo(received[0].get(PriceBoardFragment.KEY_LIMIT_DOWN)));
        BigDecimal price = received[0].get(PriceBoardFragment.KEY_PRICE);
        // The change value must equal price minus previous close exactly.
        assertEquals(0, price.subtract(preClose).compareTo(received[0].get(PriceBoardFragment.KEY_CHANGE_VALUE)));
    }
}
