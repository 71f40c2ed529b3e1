package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.data.DataBundle;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.thirdmarket.fragment.stocktable.quotelist.SBRankingListFragment;
import com.elveza.android.thirdmarket.fragment.stocktable.tabs.QuoteSBFragment;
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

/** Thirdmarket job 1: the quote tab's third-market page lists its stocks from the quote stand-in, sorts by a column and opens a stock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdMarketQuoteTest extends HomeStubTest {

    private QuoteServer quotes;

    @After
    public void stopQuotes() throws Exception {
        if (quotes != null) {
            quotes.stop();
        }
    }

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
            codes.append(((DataBundle) rows.getAdapter().getItem(i)).get(StockListRequest.KEY_CODE)).append(' ');
        }
        return codes.toString().trim();
    }

    private static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void theThirdMarketListSortsByAColumnAndOpensAStock() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeTestSupport.idle();
        // the quotes come up after the home's start, whose code table update (another part's job) they would answer
        quotes = QuoteServer.start(stub);
        // the quote tab is told that it shows when it is chosen again (a tab added for the first time is not)
        home.findViewById(R.id.btn4).performClick();
        HomeTestSupport.idle();
        home.findViewById(R.id.btn1).performClick();
        home.findViewById(R.id.btn4).performClick();
        assertNotNull(find(home.getSupportFragmentManager(), QuoteSBFragment.class));
        final SBRankingListFragment ranking = find(home.getSupportFragmentManager(), SBRankingListFragment.class);
        final TableView table = (TableView) ranking.getView().findViewById(R.id.tableview);
        final ListView rows = HomeTestSupport.viewsOf(table, ListView.class).get(0);
        // first by the change rate, largest first
        assertTrue(HomeTestSupport.await(() -> "SZ830799 SZ430047 SZ831010".equals(codes(rows))));

        // the header's last shown column is the change: a tap sorts by it, largest first, a second tap turns it
        View header = table.getChildAt(0);
        tap(header, header.getWidth() * 11 / 12);
        assertTrue(HomeTestSupport.await(() -> "SZ830799 SZ831010 SZ430047".equals(codes(rows))));
        tap(header, header.getWidth() * 11 / 12);
        assertTrue(HomeTestSupport.await(() -> "SZ430047 SZ831010 SZ830799".equals(codes(rows))));

        rows.performItemClick(null, 0, 0);
        Intent next = HomeTestSupport.nextStarted();
        assertEquals("com.elveza.android.activity.StockActivity", next.getComponent().getClassName());
        assertEquals("SZ430047", ((Stock) next.getSerializableExtra("stock")).getStockNum());
    }
}
