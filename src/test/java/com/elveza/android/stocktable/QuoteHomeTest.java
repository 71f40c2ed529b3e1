/*
 * Robolectric tests of the quote home tabs that QuoteHomeUrlHandler opens. Each test builds a bare
 * host page with QuoteTestSupport.page and hosts the handler on it, so a requested tab's fragment
 * is added to the page's container and made visible. It then passes a URL to canHandleUrl or a
 * page number to openView, and idles the main looper so the fragment lays out before its views are
 * read. App setup and the stub and quote servers run before each test, and the servers stop after
 * it.
 */
package com.elveza.android.stocktable;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.QuoteHomeUrlHandler;
import com.elveza.android.stock.R;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static com.elveza.android.stocktable.QuoteTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quote URL opens its tab of the home screen's quotes, whose indexes come from the quote stand-in; a tap opens the index's page; a stock-pick page opens on its subpage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteHomeTest {

    private StubServer stub;
    /**
     * Runs on top of the stub server, so it starts after that server and stops before it.
     */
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
     * Finds the index by its name text and reads the price from the same row, the name's parent;
     * the result stays null until the row exists, and idleUntil keeps polling on that.
     */
    private static String price(View home) {
        View name = findText(home, "三板成指");
        return name == null ? null : ((TextView) ((ViewGroup) name.getParent()).findViewById(R.id.index_price)).getText().toString();
    }

    @Test
    public void urlOpensItsTabWhoseIndexesComeFromTheQuoteServerAndOpenTheStock() throws Exception {
        FragmentActivity activity = QuoteTestSupport.page();
        QuoteHomeUrlHandler handler = new QuoteHomeUrlHandler(activity);
        QuoteTestSupport.host(activity, handler);
        assertTrue(handler.canHandleUrl("dfcft://homepage/hq/hq/global"));
        final Fragment home = handler.getFragment();
        // Runs the posted work so that the fragment's view and pager exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = (ViewPager) home.getView().findViewById(R.id.vp_container);
        // The global URL must select pager index 2.
        assertEquals(2, tabs.getCurrentItem());

        // idleUntil returns the last value it read, so a timeout fails here with the price
        // actually shown.
        assertEquals("1009.40", QuoteTestSupport.idleUntil("1009.40", () -> price(home.getView())));
        ((View) findText(home.getView(), "三板成指").getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elveza.android.activity.StockActivity", next.getComponent().getClassName());
        assertEquals("SZ899001", ((Stock) next.getSerializableExtra("stock")).getStockNum());
    }

    @Test
    public void aUrlOfAPageBeyondTheFourTabsOpensTheFirstTab() throws Exception {
        FragmentActivity activity = QuoteTestSupport.page();
        QuoteHomeUrlHandler handler = new QuoteHomeUrlHandler(activity);
        QuoteTestSupport.host(activity, handler);
        // the page that dfcft://homepage/hq/hq/category names, past the four tabs; the user then
        // leaves the quotes and comes back
        handler.openView(107);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding and then showing the quotes again makes the handler settle its tab anew, and the
        // pager must then sit on index 0.
        handler.onVisibilityChanged(false);
        handler.onVisibilityChanged(true);
        assertEquals(0, ((ViewPager) handler.getFragment().getView().findViewById(R.id.vp_container)).getCurrentItem());
    }

    @Test
    public void theHongKongStockPickPageOpensOnItsTab() throws Exception {
        FragmentActivity activity = QuoteTestSupport.page();
        QuoteHomeUrlHandler handler = new QuoteHomeUrlHandler(activity);
        QuoteTestSupport.host(activity, handler);
        // Page 202 is the Hong Kong stock-pick page; one of its subpage labels being present shows
        // that the subpage was opened.
        handler.openView(202);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(handler.getFragment().getView(), "行业龙头") != null);
    }
}
