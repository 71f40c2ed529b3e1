package com.elveza.android.berlin.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.gubainfo.activity.WenDaAddQuestionActivity;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stockdetail.fragment.chart.StockChartGroupFragment;
import com.elveza.android.ui.keyboard.LeftKeyBoardView;
import com.elveza.android.ui.keyboard.StockQueryKeyBoardView;
import com.elveza.home.config.ConfigCenter;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.elveza.android.stockdetail.StockDetailTestSupport.shows;
import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page from the quote tab (the hot stocks, a code, a code that does not exist), and the stock it picks for the stock screen's compare and overlay and for a question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchActivityTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        // Started anew for every test, so no search or config state from an earlier test carries
        // over.
        servers = StockDetailTestSupport.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    /**
     * Joins the stock name of every adapter item, in adapter order, with single spaces, then trims
     * the last space. Two rows A and B give "A B", and an empty list gives "", which is what a
     * code with no match is compared with. Each item must be a Stock, or the cast fails.
     */
    private static String rowNames(Activity search) {
        ListView list = (ListView) search.findViewById(R.id.search_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((Stock) list.getAdapter().getItem(i)).getStockName()).append(' ');
        }
        return names.toString().trim();
    }

    private static void tapRow(Activity search, int position) {
        ListView list = (ListView) search.findViewById(R.id.search_list);
        // The position is passed as both position and row id, and the view as null, so the list's
        // item listener gets no row view.
        list.performItemClick(null, position, position);
    }

    /** Starts the search screen that the activity asked for, as the system would. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        // A screen started for a result sits in a separate queue from a plain start, so that queue
        // is peeked first without consuming it. Whichever intent is taken is removed, which keeps
        // a later follow from seeing it again.
        Intent next = shadowOf(from).peekNextStartedActivityForResult() != null
                ? shadowOf(from).getNextStartedActivityForResult().intent : shadowOf(from).getNextStartedActivity();
        // Checks the target class before opening, so a wrong hop fails here rather than inside a
        // screen that was never asked for.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return servers.open(screen, next);
    }

    @Test
    public void theQuoteTabsSearchFindsStocksAndOpensOne() throws Exception {
        HomeActivity home = servers.open(HomeActivity.class, null);
        home.findViewById(R.id.btn4).performClick();
        View searchButton = home.findViewById(R.id.quote_title_bar);
        // The title bar fills in after the tab switch, so the test waits for the expected text;
        // clickText would find nothing to click before then.
        assertTrue(waitFor(() -> shows(searchButton, "搜索")));
        clickText(searchButton, "搜索");
        final SearchActivity search = follow(home, SearchActivity.class);

        // empty: the hot stocks of the stand-in, the largest turnover first
        assertTrue(waitFor(() -> rowNames(search).startsWith("贵州茅台 宁德时代")));
        ((LeftKeyBoardView) search.findViewById(R.id.search_keyboard_left)).onText("600");
        // Typing through the left keyboard filters the list at once, and the rows are compared in
        // order.
        assertEquals("浦发银行 贵州茅台", rowNames(search));
        EditText input = (EditText) search.findViewById(R.id.search_input);
        // Setting the input's text directly triggers the search too; a code with no match leaves
        // the list empty and shows the notice checked below.
        input.setText("699999");
        assertEquals("", rowNames(search));
        assertTrue(shows(search.getWindow().getDecorView(), "没有找到相关股票"));

        input.setText("300750");
        // With the full code typed, the single match is row 0, and tapping it starts the stock
        // screen as a plain start, not for a result.
        tapRow(search, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), opened.getComponent().getClassName());
        StockActivity stock = servers.open(StockActivity.class, opened);
        assertEquals("宁德时代", ((TextView) stock.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void theKeyboardComesBackWhenTheInputIsTappedWhileItSlidesOut() throws Exception {
        SearchActivity search = servers.open(SearchActivity.class, null);
        StockQueryKeyBoardView keyboard = (StockQueryKeyBoardView) search.findViewById(R.id.search_keyboard);
        EditText input = (EditText) search.findViewById(R.id.search_input);
        // the keyboard slides out for 100 ms; a tap on the input meanwhile shows it again
        keyboard.hideKeyboard();
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN with the same down and event time, at (10, 10) and with no meta
        // state, is enough for the input's touch handling to call the keyboard back.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 500 ms on the main looper runs well past the 100 ms slide-out, so the visibility read
        // next is the settled one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }

    @Test
    public void theStockScreensCustomCompareAndOverlayComeFromTheSearch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行")).putExtra("fromGuba", true);
        StockActivity stock = servers.open(StockActivity.class, intent);

        // Dialog type 0 is the compare dialog; its last item opens the search that picks the
        // compared stock.
        SearchStockActivity pick = pickCustom(stock, 0);
        ((EditText) pick.findViewById(R.id.search_input)).setText("000858");
        tapRow(pick, 0);
        handBack(stock, pick);
        // The compare strip appears only once the result is handed back, carrying the picked
        // stock's name.
        View compare = stock.getCurrentStockItem().findViewById(R.id.compare_layout);
        assertEquals(View.VISIBLE, compare.getVisibility());
        assertTrue(shows(compare, "五粮液"));

        // the overlay takes Shanghai and Shenzhen stocks only, and lays itself over the day's minutes
        StockChartGroupFragment charts = stock.getCurrentStockItem().getStockChartGroupFragment();
        // Switching to the five-day chart first makes the later check meaningful: after the
        // overlay is picked, the chart must be back on the one-day chart.
        stock.getCurrentStockItem().findViewById(R.id.tab_five_day).performClick();
        pick = pickCustom(stock, 1);
        ((EditText) pick.findViewById(R.id.search_input)).setText("腾讯");
        // A query outside Shanghai and Shenzhen shows the notice instead of offering a row to
        // pick.
        assertTrue(shows(pick.getWindow().getDecorView(), "叠加功能仅支持沪深品种"));
        ((EditText) pick.findViewById(R.id.search_input)).setText("601398");
        tapRow(pick, 0);
        handBack(stock, pick);
        assertEquals(StockChartGroupFragment.StockChart.ONE_DAY, charts.getCurrentChart());
    }

    @Test
    public void theQuestionsStockButtonInsertsTheStockPicked() throws Exception {
        // the question's length limits come with the app's config, loaded at its start
        ConfigCenter.getInstance().load();
        assertTrue(waitFor(() -> {
            RemoteConfigManager.getInstance().refresh();
            return RemoteConfigManager.getInstance().getQaConfigData() != null;
        }));
        // A bare activity to start from, since startAskQuestion needs an activity; the question
        // screen it starts is then opened with that intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivityUtils.startAskQuestion(from);
        WenDaAddQuestionActivity ask = servers.open(WenDaAddQuestionActivity.class, shadowOf(from).getNextStartedActivity());
        ask.findViewById(R.id.btn_stock).performClick();
        SearchStockActivity pick = follow(ask, SearchStockActivity.class);
        ((EditText) pick.findViewById(R.id.search_input)).setText("pfyh");
        tapRow(pick, 0);
        handBack(ask, pick);
        // The content gets the picked stock inserted as its name followed by its code in brackets,
        // wrapped in dollar signs.
        assertEquals("$浦发银行(SH600000)$", ((EditText) ask.findViewById(R.id.editContent)).getText().toString());
    }

    /** The compare (0) or overlay (1) dialog's last item, "自定义品种 >": the search it opens. */
    private SearchStockActivity pickCustom(StockActivity stock, int dialogType) {
        stock.showCompareDialog(dialogType);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The last index is count - 1, the custom item at the end of the dialog's list.
        items.performItemClick(null, items.getCount() - 1, items.getCount() - 1);
        return follow(stock, SearchStockActivity.class);
    }

    /** The picked stock goes back to the screen that asked, as the system hands a result over. */
    private static void handBack(Activity to, Activity pick) {
        assertTrue(pick.isFinishing());
        // The pick's own starting intent stands in for the request, and its recorded result code
        // and intent are delivered as the system would deliver them.
        shadowOf(to).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /**
     * Clicks every TextView whose text matches, not just the first, because the walk keeps going
     * after a match; a match's own children are not searched, since a TextView is not a ViewGroup.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
