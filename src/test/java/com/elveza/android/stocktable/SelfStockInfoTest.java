/*
 * A Robolectric test that the self-stock link with selfcode=1 starts SelfStockInfoActivity. It
 * also checks that the page then shows items of the self stocks added just before. The servers
 * start through StockDetailTestSupport before the test and stop after it. The link goes through
 * SelfStockUrlHandler hosted on a bare page from QuoteTestSupport, and the started Intent is read
 * from that page's shadow.
 */
package com.elveza.android.stocktable;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elveza.android.SelfStockUrlHandler;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stocktable.activity.SelfStockInfoActivity;
import com.elveza.stock.selfstock.SelfStockTestSupport;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.elveza.android.stockdetail.StockDetailTestSupport.shows;
import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-stock link's info page (selfcode=1) shows the news, notices and reports of the self stocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfStockInfoTest {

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
    public void theInfoLinkShowsTheNewsOfTheSelfStocks() throws Exception {
        // Starts from an empty, signed-out list, so the two stocks added next are the only self
        // stocks.
        SelfStockTestSupport.emptySignedOut();
        SelfStockManager.getInstance().addSelfStock("SH600000", "浦发银行", true);
        SelfStockManager.getInstance().addSelfStock("SH000001", "上证指数", true);

        FragmentActivity home = QuoteTestSupport.page();
        SelfStockUrlHandler handler = new SelfStockUrlHandler(home);
        QuoteTestSupport.host(home, handler);
        // For this selfcode the handler starts an activity, read back from the host page's shadow,
        // instead of showing a tab.
        assertTrue(handler.canHandleUrl("dfcft://selfstock?selfcode=1"));
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfStockInfoActivity.class.getName(), info.getComponent().getClassName());
        final SelfStockInfoActivity page = servers.open(SelfStockInfoActivity.class, info);
        // Searches the whole window and waits until both texts are present, because the items load
        // asynchronously.
        assertTrue(waitFor(() -> shows(page.getWindow().getDecorView(), "个股聚焦：银行股集体走强")
                && shows(page.getWindow().getDecorView(), "关于召开年度股东大会的通知")));
    }
}
