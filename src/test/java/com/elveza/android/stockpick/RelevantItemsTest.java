/*
 * Robolectric tests of a theme's detail page and the pages it leads to. Each test opens pages
 * through the StockDetailTestSupport handle made in start. It polls with waitFor until the rows,
 * which load asynchronously, show the expected text. It then clicks a row or a subtitle bar's
 * action, reads the Intent that Robolectric recorded as the next started activity, and opens that
 * target in turn. The first test goes from the theme page to the full stock list, sorts it and
 * opens a stock, then opens the news list. The second checks a news row's stock link and a theme
 * without news.
 */
package com.elveza.android.stockpick;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stockpick.activity.RelevantNewsListActivity;
import com.elveza.android.stockpick.activity.RelevantStockListActivity;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.stockpick.activity.ThemeDetailActivity;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.elveza.android.stockpick.HKStockPickListTest.cell;
import static com.elveza.android.stockpick.HKStockPickListTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A theme's relevant items: its leading stock's quote from the quote stand-in, its stocks (all of
 * them sort by rise, with a column per main point, and open a stock) and its news.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelevantItemsTest {

    /**
     * Handle from StockDetailTestSupport.start, used to open every activity in the tests; stop
     * ends it after each test.
     */
    private StockDetailTestSupport app;

    @Before
    public void start() throws Exception {
        app = StockDetailTestSupport.start();
        // no quote connection of an earlier test: the quotes come from this test's quote stand-in
        EmSocketManager.getInstance().restart(Nature.ServerType.values());
    }

    @After
    public void stop() throws Exception {
        // JUnit runs this after every test, a failing one too, so the next test's start never
        // meets this test's handle.
        app.stop();
    }

    private static View action(ViewGroup subtitle) {
        // The subtitle bar's second child (index 1) is taken as its clickable action, which opens
        // the full stock or news list; a change to the bar's child order breaks both uses.
        return subtitle.getChildAt(1);
    }

    @Test
    public void themeStocksSortAndOpenAStockAndItsNewsList() throws Exception {
        // The extras pick the theme to load, and every expected name and percent below belongs to
        // the data served for BK0001.
        Intent intent = new Intent().putExtra("theme_id", "BK0001").putExtra("theme_name", "新能源车");
        final ThemeDetailActivity page = app.open(ThemeDetailActivity.class, intent);
        // The quote arrives asynchronously, so the percent text is polled until it matches instead
        // of read once.
        assertTrue(StockDetailTestSupport.waitFor(() -> "-2.36%".equals(((TextView) page.findViewById(R.id.tv_secu_percent)).getText().toString())));
        final RecyclerView top = (RecyclerView) page.findViewById(R.id.rv_relevant_stock);
        assertTrue(StockDetailTestSupport.waitFor(() -> "宁德时代".equals(cell(top, 0, R.id.tv_stock_name))));

        // Robolectric only records the started activity, so the Intent is read back from the
        // page's shadow and opened explicitly with app.open.
        action((ViewGroup) page.findViewById(R.id.sb_relevant_stock)).performClick();
        Intent all = shadowOf(page).getNextStartedActivity();
        // The theme id is passed on as the category code that the full list loads its stocks by.
        assertEquals("BK0001", all.getStringExtra("arg_category_codes"));
        RelevantStockListActivity stocks = app.open(RelevantStockListActivity.class, all);
        final RecyclerView list = (RecyclerView) stocks.findViewById(R.id.rv_relevant_stock);
        assertTrue(StockDetailTestSupport.waitFor(() -> "宁德时代".equals(cell(list, 0, R.id.tv_stock_name))));
        ViewGroup bar = (ViewGroup) stocks.findViewById(R.id.tb_sortable);
        // the main points' columns follow name, price and rise
        assertEquals("动力电池", ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(3)).getText().toString());
        // Before this click row 0 shows 宁德时代; sorting by rise must bring 比亚迪 to the top, and the
        // next wait checks for that.
        header(bar, "涨幅").performClick();
        assertTrue(StockDetailTestSupport.waitFor(() -> "比亚迪".equals(cell(list, 0, R.id.tv_stock_name))));
        // The now-first row is clicked, so the started stock page must carry SZ002594 rather than
        // the code of the unsorted first row.
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("SZ002594", ((Stock) shadowOf(stocks).getNextStartedActivity().getSerializableExtra("stock")).getStockNum());

        // Goes back to the theme page after the list pages; the news subtitle's action starts the
        // news list, whose recorded Intent is opened unchanged.
        action((ViewGroup) page.findViewById(R.id.sb_relevant_news)).performClick();
        RelevantNewsListActivity news = app.open(RelevantNewsListActivity.class, shadowOf(page).getNextStartedActivity());
        final RecyclerView newsList = (RecyclerView) news.findViewById(R.id.recycler_view);
        assertTrue(StockDetailTestSupport.waitFor(() -> "新能源车销量再创新高".equals(cell(newsList, 0, R.id.tv_title))));
    }

    /** Whether the view or one below it shows the text. */
    private static boolean shows(View view, String text) {
        // A TextView ends the search at that view, and only an exact match of its whole text
        // counts.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        // The loop runs only for a ViewGroup; any other view, or a group without children, falls
        // through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // The group's own visibility is checked, so text under a hidden group never counts; a
            // hidden TextView reached directly would still match.
            if (view.getVisibility() == View.VISIBLE && shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewsRowsStockOpensTheStock() throws Exception {
        final ThemeDetailActivity page = app.open(ThemeDetailActivity.class,
                new Intent().putExtra("theme_id", "BK0001").putExtra("theme_name", "新能源车"));
        final RecyclerView news = (RecyclerView) page.findViewById(R.id.rv_relevant_news);
        // Position 1 is the news row that carries a stock name; the wait also covers the news
        // load.
        assertTrue(StockDetailTestSupport.waitFor(() -> "宁德时代".equals(cell(news, 1, R.id.tv_stock_name))));
        // Only the row's ll_stock part is clicked, so the next started page is expected to be the
        // stock, not the article.
        news.getLayoutManager().findViewByPosition(1).findViewById(R.id.ll_stock).performClick();
        Stock stock = (Stock) shadowOf(page).getNextStartedActivity().getSerializableExtra("stock");
        assertEquals("SZ300750", stock.getStockNum());
        assertEquals("宁德时代", stock.getStockName());

        // a theme without news says so
        final ThemeDetailActivity bank = app.open(ThemeDetailActivity.class,
                new Intent().putExtra("theme_id", "BK0003").putExtra("theme_name", "银行"));
        // BK0003 is served without news, so the section must show the empty text; since shows
        // skips hidden groups, that text must also be visible.
        assertTrue(StockDetailTestSupport.waitFor(() -> shows(bank.findViewById(R.id.layout_relevant_news), "暂无相关数据")));
    }
}
