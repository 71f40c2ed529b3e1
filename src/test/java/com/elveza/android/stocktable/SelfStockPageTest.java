/*
 * Robolectric tests of the self-stock page that SelfStockUrlHandler opens on a bare host page. The
 * stub and quote servers start before each test and stop after it, and StubConfig points the app's
 * other requests at the stub. The first test reaches the handler's fragment, its group fragment
 * and that fragment's quote table by fragment tags. It compares the table's stocks as one string
 * after each header click. The second test opens the friend tab once signed in and once signed
 * out.
 */
package com.elveza.android.stocktable;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elveza.account.AccountManager;
import com.elveza.android.SelfStockUrlHandler;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubalib.R;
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

import stubserver.StubConfig;
import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Joins code with market and the shown price for each stock in order, each ending in ';', so
     * one string compares both order and prices.
     */
    private static String rows(List<StockInfo> stocks) {
        StringBuilder rows = new StringBuilder();
        for (StockInfo stock : stocks) {
            rows.append(stock.getCodeWithMarket()).append(' ').append(stock.getDisplayLastSale()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void urlOpensTheGroupWhoseTableShowsQuotesAndSortsByAColumn() throws Exception {
        // The empty, signed-out start keeps stocks from earlier tests out of the table.
        SelfStockTestSupport.emptySignedOut();
        SelfStockManager manager = SelfStockManager.getInstance();
        manager.addSelfStock("SH600000", "浦发银行", true);
        manager.addSelfStock("SZ000001", "平安银行", true);
        manager.addSelfStock("SH600519", "贵州茅台", true);

        FragmentActivity activity = QuoteTestSupport.page();
        SelfStockUrlHandler handler = new SelfStockUrlHandler(activity);
        QuoteTestSupport.host(activity, handler);
        assertTrue(handler.canHandleUrl("dfcft://selfstock?selfcode=10100"));
        // The group and the table are found by tag under the handler's fragment; if either tag
        // changes, the lookup gives null.
        Fragment group = handler.getFragment().getChildFragmentManager().findFragmentByTag("SelfStockGroupFragment");
        final SelfStockHQFragment table = (SelfStockHQFragment) group.getChildFragmentManager().findFragmentByTag("SelfStockHQFragment");

        // the newest stock first, each with its price from the quote stand-in
        String added = "SH600519 1651.00;SZ000001 9.21;SH600000 6.66;";
        // idleUntil returns the last rows it read, so a timeout fails here with what the table
        // actually held.
        assertEquals(added, QuoteTestSupport.idleUntil(added, () -> rows(table.getPresenter().getAdapterStocks(false))));

        View changeRate = QuoteTestSupport.findText(table.getView(), "涨幅");
        // The first click sorts by change rate from high to low, which puts SH600000 first and
        // SH600519 last.
        changeRate.performClick();
        String down = "SH600000 6.66;SZ000001 9.21;SH600519 1651.00;";
        assertEquals(down, QuoteTestSupport.idleUntil(down, () -> rows(table.getPresenter().getAdapterStocks(false))));
        // A second click on the same header reverses the order.
        changeRate.performClick();
        String up = "SH600519 1651.00;SZ000001 9.21;SH600000 6.66;";
        assertEquals(up, QuoteTestSupport.idleUntil(up, () -> rows(table.getPresenter().getAdapterStocks(false))));
    }

    /** The self-stock page from its link, with the tab that the link's selfcode names. */
    private static SelfStockUrlHandler open(String url) {
        FragmentActivity activity = QuoteTestSupport.page();
        SelfStockUrlHandler handler = new SelfStockUrlHandler(activity);
        QuoteTestSupport.host(activity, handler);
        assertTrue(handler.canHandleUrl(url));
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    @Test
    public void theFriendTabListsThePostsOfTheFollowedUsersAndAsksAGuestToLogIn() throws Exception {
        SelfStockTestSupport.emptySignedOut();
        // From here on the friend tab's requests go to the stub server.
        StubConfig.pointAppAt(stub);
        // Both the account info and the current user get UID 1005, and the current user also gets
        // a PI value.
        AccountManager.setLoginFlag(true);
        AccountManager.AccountInfo.setUID("1005");
        AccountManager.currentUser.setUID("1005");
        AccountManager.currentUser.setPI("pi-1005");
        Fragment friends = open("dfcft://selfstock?selfcode=30000").getFragment().getChildFragmentManager().findFragmentByTag("FriendFragment");
        final ListView list = (ListView) friends.getView().findViewById(R.id.listview);
        // 1005 follows 1001 and 1003: their six posts, newest first
        assertEquals("5001", QuoteTestSupport.idleUntil("5001", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                ? ((PostArticle) list.getAdapter().getItem(1)).getPost_id() : null));
        assertEquals("5009", ((PostArticle) list.getAdapter().getItem(0)).getPost_id());
        assertEquals("5014", ((PostArticle) list.getAdapter().getItem(5)).getPost_id());

        // Signed out, a freshly opened friend tab must show its login layout instead of posts.
        AccountManager.setLoginFlag(false);
        Fragment guest = open("dfcft://selfstock?selfcode=30000").getFragment().getChildFragmentManager().findFragmentByTag("FriendFragment");
        assertEquals(View.VISIBLE, guest.getView().findViewById(R.id.gubainfo_login_layout).getVisibility());
    }
}

