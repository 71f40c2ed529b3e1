package com.elveza.android.stockdetail.fragment.chart;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elveza.android.chart.ChartDataSource;
import com.elveza.android.data.DataBundle;
import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.Duration;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The quote board asks the quote server for the stock and hands the quote to the other charts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceBoardFragmentTest {

    private StubServer stub;
    private QuoteServer quotes;

    @Before
    public void startServers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        quotes = QuoteServer.start(stub);
    }

    @After
    public void stopServers() throws Exception {
        quotes.stop();
        stub.stop();
    }

    @Test
    public void quoteOfTheStockGoesToTheListenersWithItsLimits() throws Exception {
        final DataBundle[] received = new DataBundle[1];
        ChartDataSource source = new ChartDataSource();
        source.addListener(data -> received[0] = data.get(PriceBoardFragment.KEY_QUOTE));
        PriceBoardFragment board = new PriceBoardFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        source.addChart(board);
        board.bindStock(new Stock("SH600000", "浦发银行"));
        board.activate();
        for (int i = 0; i < 100 && received[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        board.inactivate();

        assertNotNull(received[0]);
        BigDecimal preClose = received[0].get(PriceBoardFragment.KEY_LAST_CLOSE);
        assertEquals(0, new BigDecimal("6.62").compareTo(preClose));
        assertEquals(0, new BigDecimal("7.28").compareTo(received[0].get(PriceBoardFragment.KEY_LIMIT_UP)));
        assertEquals(0, new BigDecimal("5.96").compareTo(received[0].get(PriceBoardFragment.KEY_LIMIT_DOWN)));
        BigDecimal price = received[0].get(PriceBoardFragment.KEY_PRICE);
        assertEquals(0, price.subtract(preClose).compareTo(received[0].get(PriceBoardFragment.KEY_CHANGE_VALUE)));
    }
}
