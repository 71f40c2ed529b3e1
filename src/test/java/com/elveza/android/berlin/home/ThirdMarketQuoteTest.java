/*
 * Tests the quote tab's third-market list and the home's third-market figures against a local
 * quote server. find searches the fragment tree depth-first, codes joins the list's stock codes in
 * order, and tap sends a down and an up at one x position on a view. The list tests start the
 * quote server only after the home has started, then switch to the quote tab with btn4. The
 * statistics test routes HTTP through stub.proxyHttp, and stopQuotesAndProxy clears the proxy
 * properties and stops the server after every test.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.data.DataBundle;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.thirdmarket.fragment.stocktable.quotelist.SBRankingListFragment;
import com.elveza.android.thirdmarket.fragment.stocktable.tabs.QuoteSBFragment;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.tableview.TableView;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The quote tab's third-market page lists its stocks from the quote stand-in, sorts by a column and
 * opens a stock; the home tab's statistics and prompts (its fixed address reaches the stand-in as proxy) and its tile
 * into that list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdMarketQuoteTest extends HomeStubTest {

    /**
     * Set by the tests that start it, and left null otherwise, so the teardown stops the server
     * only when one was started.
     */
    private QuoteServer quotes;

    @After
    public void stopQuotesAndProxy() throws Exception {
        // Clearing the JVM-wide proxy properties keeps them from carrying over into later tests in
        // the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (quotes != null) {
            quotes.stop();
        }
    }

    /**
     * The search checks each fragment, then searches into its child manager, and returns the first
     * match in list order. Null entries and fragments that are not added are not searched into.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = fragment == null || !fragment.isAdded() ? null : find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The listed stocks' codes, in the list's order. */
    private static String codes(ListView rows) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is a DataBundle, and its KEY_CODE value is appended with a space; trim
            // drops the trailing one. For example, three rows give "SZ830799 SZ430047 SZ831010".
            codes.append(((DataBundle) rows.getAdapter().getItem(i)).get(StockListRequest.KEY_CODE)).append(' ');
        }
        return codes.toString().trim();
    }

    private static void tap(View view, float x) {
        // The down and up share one point, at y = 5 near the view's top, so the pair reads as a
        // single tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void theThirdMarketListSortsByAColumnAndOpensAStock() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeTestSupport.idle();
        // the quotes come up after the home's start, whose code table update they would answer
        quotes = QuoteServer.start(stub);
        home.findViewById(R.id.btn4).performClick();
        HomeTestSupport.idle();
        assertNotNull(find(home.getSupportFragmentManager(), QuoteSBFragment.class));
        final SBRankingListFragment ranking = find(home.getSupportFragmentManager(), SBRankingListFragment.class);
        final TableView table = (TableView) ranking.getView().findViewById(R.id.tableview);
        final ListView rows = HomeTestSupport.viewsOf(table, ListView.class).get(0);
        // first by the change rate, largest first
        assertTrue(HomeTestSupport.await(() -> "SZ830799 SZ430047 SZ831010".equals(codes(rows))));

        // the header's last shown column is the change: a tap sorts by it, largest first, a second tap turns it
        View header = table.getChildAt(0);
        // x = width × 11 / 12 lands in the header's last shown column; for a width of 1200 that is
        // 1100.
        tap(header, header.getWidth() * 11 / 12);
        assertTrue(HomeTestSupport.await(() -> "SZ830799 SZ831010 SZ430047".equals(codes(rows))));
        tap(header, header.getWidth() * 11 / 12);
        // The second tap reverses the order, so SZ430047 comes first.
        assertTrue(HomeTestSupport.await(() -> "SZ430047 SZ831010 SZ830799".equals(codes(rows))));

        // Row 0 is SZ430047 after the reversal, and that stock travels in the "stock" extra.
        rows.performItemClick(null, 0, 0);
        Intent next = HomeTestSupport.nextStarted();
        assertEquals("com.elveza.android.activity.StockActivity", next.getComponent().getClassName());
        assertEquals("SZ430047", ((Stock) next.getSerializableExtra("stock")).getStockNum());
    }

    @Test
    public void aPullOnTheThirdMarketPageEndsWhenTheIndicesAnswer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeTestSupport.idle();
        quotes = QuoteServer.start(stub);
        home.findViewById(R.id.btn4).performClick();
        HomeTestSupport.idle();
        QuoteSBFragment page = find(home.getSupportFragmentManager(), QuoteSBFragment.class);
        final EMPtrLayout pull = (EMPtrLayout) page.getView().findViewById(com.elveza.android.stock.R.id.ptr_frame_layout);
        // autoRefresh puts the layout into the refreshing state at once; it should leave that
        // state once the indices answer.
        pull.autoRefresh();
        assertTrue(pull.isRefreshing());
        assertTrue(HomeTestSupport.await(() -> !pull.isRefreshing()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeShowsTheStatisticsAndPromptsAndItsTileOpensTheListedStocks() throws Exception {
        // HTTP goes through the local server as a proxy, so the home's fixed address reaches it.
        stub.proxyHttp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // the listing and trading figures of the quote stand-in's three third-market stocks
        assertTrue(HomeTestSupport.await(() -> "3".equals(text(root, R.id.tvTotalHandNum))));
        assertEquals("1", text(root, R.id.tvNegotiatingTransferNum));
        assertEquals("1", text(root, R.id.tvMarketMakingNum));
        assertEquals("2", text(root, R.id.tvCurrentHandOutNum));
        assertEquals("1", text(root, R.id.tvCurrentNegotialNum));
        assertEquals("58", text(root, R.id.tvAppAndWaitingNum));
        assertEquals("3", text(root, R.id.tvTransactionStockNum));
        assertEquals("4396.61", text(root, R.id.tvTranMoneyNum));
        assertEquals("213.40", text(root, R.id.tvTransactionNum));
        assertEquals("1.05", text(root, R.id.tvPriceChangeRatioNum));
        assertEquals("102.40", text(root, R.id.tvPriceEarningRatioNum));
        assertEquals("0.48", text(root, R.id.tvTurnoverRatioNum));
        // the day's listing prompts
        assertEquals("2024-01-05(2家)", text(root, R.id.tvHandProTime));
        assertNotNull(HomeTestSupport.findText(root, "华信智能"));
        assertNotNull(HomeTestSupport.findText(root, "润泽农业"));

        // the tile of the listed companies opens the quote tab's third-market list at its first open
        quotes = QuoteServer.start(stub);
        // The listed-companies tile switches to the quote tab's third-market list.
        root.findViewById(R.id.layoutTotalHandOut).performClick();
        HomeTestSupport.idle();
        SBRankingListFragment ranking = find(home.getSupportFragmentManager(), SBRankingListFragment.class);
        ListView rows = HomeTestSupport.viewsOf((TableView) ranking.getView().findViewById(R.id.tableview), ListView.class).get(0);
        // The list opens in the same first order as when the quote tab is opened by its own
        // button.
        assertTrue(HomeTestSupport.await(() -> "SZ830799 SZ430047 SZ831010".equals(codes(rows))));
    }
}
