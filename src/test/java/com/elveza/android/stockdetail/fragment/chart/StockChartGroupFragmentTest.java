/*
 * Adds the chart group fragment to a plain activity backed by StockDetailTestSupport's servers,
 * binds a stock, activates the group and waits for its minute chart to load. It then rebinds a
 * second stock and checks that the same minute chart fragment follows it. The rebind follows the
 * order inactivate, bindStock, activate.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.elveza.stock.bean.Stock;

import com.elveza.android.stockdetail.StockDetailTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;



import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A stock's charts load its minutes and follow another stock that is bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockChartGroupFragmentTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    private static int minutes(OneDayChartFragment chart) {
        // Takes the longer of the two minute arrays, so the count holds whichever one the chart
        // fills.
        return Math.max(chart.dayData.minuteData.length, chart.dayData.minuteRows.length);
    }

    @Test
    public void minuteChartLoadsTheStocksMinutesAndFollowsANewStock() throws Exception {
        FragmentActivity activity = servers.open(FragmentActivity.class, null);
        StockChartGroupFragment group = new StockChartGroupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, group).commitNow();
        group.bindStock(new Stock("SH600000", "浦发银行"));
        group.activate();
        final OneDayChartFragment day = (OneDayChartFragment) group.getChildFragmentManager()
                .findFragmentByTag(StockChartGroupFragment.StockChart.ONE_DAY.name());
        // the stand-in holds 31 minutes of the stock
        assertTrue(waitFor(() -> minutes(day) == 31));
        // closePrice is an integer, and 662 reads as 6.62 in hundredths.
        assertEquals(662, day.dayData.closePrice);

        group.inactivate();
        group.bindStock(new Stock("SZ000001", "平安银行"));
        group.activate();
        // The wait needs both the new code and some minutes, so it cannot pass on the first
        // stock's data.
        assertTrue(waitFor(() -> "SZ000001".equals(day.stock.getStockNum()) && minutes(day) > 0));
        // A changed closePrice shows the day data was replaced, not just the stock field.
        assertTrue(waitFor(() -> day.dayData.closePrice != 662));
    }
}
