/*
 * Shows the entrust dialog for one queue level inside a plain FragmentActivity, which
 * StockDetailTestSupport opens against its servers. It then checks the chart fragment nested in
 * the dialog. The servers start before each test and stop after it. The open helper waits for the
 * chart to hold items before the test reads them.
 */
package com.elveza.android.stockdetail.fragment;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elveza.android.stock.R;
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

/** The entrust dialog of a queue level charts the orders waiting there, without the dealt ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntrustDetailDialogFragmentTest {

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
     * Only side and price vary between calls; the other three values given to setEntrustData are
     * the same every time.
     */
    private AbsEntrustChartFragment open(String code, String name, int side, long price) throws Exception {
        FragmentActivity activity = servers.open(FragmentActivity.class, null);
        EntrustDetailDialogFragment dialog = new EntrustDetailDialogFragment();
        dialog.setStock(new Stock(code, name));
        dialog.setEntrustData(side, price, 0, 662, 2);
        dialog.show(activity.getSupportFragmentManager(), "entrust");
        // Runs the show transaction now, so the dialog's view and its child chart fragment exist
        // when the next line looks them up.
        activity.getSupportFragmentManager().executePendingTransactions();
        final AbsEntrustChartFragment chart = (AbsEntrustChartFragment) dialog.getChildFragmentManager().getFragments().get(0);
        // The chart's orders arrive after the dialog is shown, so the helper polls until the list
        // is non-empty.
        waitFor(() -> !chart.chartData.items.isEmpty());
        // The price 666 passed in is shown with two decimals, as 6.66.
        assertEquals("6.66", ((TextView) dialog.getView().findViewById(R.id.bid_price)).getText().toString());
        return chart;
    }

    @Test
    public void ordersQueuedAtTheBestBidAreChartedAndDealtOnesLeftOut() throws Exception {
        AbsEntrustChartFragment chart = open("SH600000", "浦发银行", 0, 666);
        // five orders wait at 6.66; the part-dealt first one stays, none is dealt in full
        assertEquals(5, chart.chartData.items.size());
        assertEquals(10000, chart.chartData.items.get(0).volume);
        // The chart keeps the price passed to setEntrustData as its entrustId.
        assertEquals(666, chart.chartData.entrustId);
        // An SH code gets the SH kind of entrust chart.
        assertTrue(chart instanceof SHEntrustChartFragment);
    }
}
