package com.elveza.android.stocktable;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elveza.android.SelfStockUrlHandler;
import com.elveza.android.stocktable.ui.fragment.selfstock.SelfStockHQFragment;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.SelfStockTestSupport;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The self-stock URL opens the self-stock page, whose table shows the group's stocks with the
 * quote stand-in's prices; a click on a column header sorts by it, down and then up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfStockPageTest {

    private StubServer stub;
    private QuoteServer quotes;

    @Before
    public void startServers() throws Exception {
        QuoteTestSupport.initApp();
        stub = StubServer.start();
        quotes = QuoteServer.start(stub);
    }

    @After
    public void stopServers() throws Exception {
        quotes.stop();
        stub.stop();
    }

    private static String rows(List<StockInfo> stocks) {
        StringBuilder rows = new StringBuilder();
        for (StockInfo stock : stocks) {
            rows.append(stock.getCodeWithMarket()).append(' ').append(stock.getDisplayLastSale()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void urlOpensTheGroupWhoseTableShowsQuotesAndSortsByAColumn() throws Exception {
        SelfStockTestSupport.emptySignedOut();
        SelfStockManager manager = SelfStockManager.getInstance();
        manager.addSelfStock("SH600000", "浦发银行", true);
        manager.addSelfStock("SZ000001", "平安银行", true);
        manager.addSelfStock("SH600519", "贵州茅台", true);

        FragmentActivity activity = QuoteTestSupport.page();
        SelfStockUrlHandler handler = new SelfStockUrlHandler(activity);
        QuoteTestSupport.host(activity, handler);
        assertTrue(handler.canHandleUrl("dfcft://selfstock?selfcode=10100"));
        Fragment group = handler.getFragment().getChildFragmentManager().findFragmentByTag("SelfStockGroupFragment");
        final SelfStockHQFragment table = (SelfStockHQFragment) group.getChildFragmentManager().findFragmentByTag("SelfStockHQFragment");

        // the newest stock first, each with its price from the quote stand-in
        String added = "SH600519 1651.00;SZ000001 9.21;SH600000 6.66;";
        assertEquals(added, QuoteTestSupport.idleUntil(added, () -> rows(table.getPresenter().getAdapterStocks(false))));

        View changeRate = QuoteTestSupport.findText(table.getView(), "涨幅");
        changeRate.performClick();
        String down = "SH600000 6.66;SZ000001 9.21;SH600519 1651.00;";
        assertEquals(down, QuoteTestSupport.idleUntil(down, () -> rows(table.getPresenter().getAdapterStocks(false))));
        changeRate.performClick();
        String up = "SH600519 1651.00;SZ000001 9.21;SH600000 6.66;";
        assertEquals(up, QuoteTestSupport.idleUntil(up, () -> rows(table.getPresenter().getAdapterStocks(false))));
    }
}
