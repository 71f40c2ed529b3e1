/*
 * Walks through the limit-up screens against StockDetailTestSupport. The subject screen, reached
 * by CustomURL, shows the day's overview and its first tab; that tab's more button opens the full
 * list, which sorts and opens a stock. The calendar reloads another day, and the expose entry's
 * page is fetched over HTTP. The test borrows cell and header from HKStockPickListTest and, as
 * there, reads intents started by CustomURL from the application's shadow and opens them with
 * app.open.
 */
package com.elveza.android.stockpick;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stockpick.activity.LimitUpMonitorActivity;
import com.elveza.android.stockpick.activity.LimitUpSubjectActivity;
import com.elveza.android.util.CustomURL;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.elveza.android.stockpick.HKStockPickListTest.cell;
import static com.elveza.android.stockpick.HKStockPickListTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The limit-up subject: its URL opens the day's overview and the limit-up tabs from the stand-in;
 * a tab's "more" opens the whole list, which sorts by a column and opens a stock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LimitUpTest {

    private StockDetailTestSupport app;

    @Before
    public void start() throws Exception {
        app = StockDetailTestSupport.start();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void subjectShowsTheDayAndItsMoreOpensTheSortableList() throws Exception {
        CustomURL.handle("dfcft://stockpick/limitupsubject");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LimitUpSubjectActivity.class.getName(), started.getComponent().getClassName());
        final LimitUpSubjectActivity subject = app.open(LimitUpSubjectActivity.class, started);

        // the service answers for its last trading day, which the date label then shows
        assertTrue(StockDetailTestSupport.waitFor(() -> "2024/01/05".equals(((TextView) subject.findViewById(R.id.tv_date)).getText().toString())));
        assertEquals("48", ((TextView) subject.findViewById(R.id.tv_ztjs)).getText().toString());
        assertEquals("80.00%", ((TextView) subject.findViewById(R.id.tv_fbl)).getText().toString());

        // the natural limit-ups show their top eight, and a "more"
        final ViewGroup monitor = (ViewGroup) subject.findViewById(R.id.fl_limit_up_monitor_container);
        // The tab loads separately from the overview, so it gets its own wait before its eight
        // rows are counted.
        assertTrue(StockDetailTestSupport.waitFor(() -> monitor.findViewById(R.id.fl_more).getVisibility() == View.VISIBLE));
        assertEquals(8, ((RecyclerView) monitor.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        monitor.findViewById(R.id.fl_more).performClick();
        Intent more = shadowOf(subject).getNextStartedActivity();
        assertEquals(LimitUpMonitorActivity.class.getName(), more.getComponent().getClassName());
        // The full list is started with monitor_type 1; a missing extra would read as the default
        // of 0.
        assertEquals(1, more.getIntExtra("monitor_type", 0));

        LimitUpMonitorActivity all = app.open(LimitUpMonitorActivity.class, more);
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler_view);
        assertTrue(StockDetailTestSupport.waitFor(() -> "鸿博股份".equals(cell(list, 0, R.id.tv_stock_name))));
        // Sorting by rise puts another stock on top, and its rise is the 20.00% checked below.
        header((ViewGroup) all.findViewById(R.id.tb_sortable), "涨幅").performClick();
        assertTrue(StockDetailTestSupport.waitFor(() -> "昆仑万维".equals(cell(list, 0, R.id.tv_stock_name))));
        assertEquals("20.00%", cell(list, 0, R.id.tv_increase));

        // Tapping the top row after the sort opens a stock screen carrying that row's code.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent stock = shadowOf(all).getNextStartedActivity();
        assertEquals("SZ300418", ((Stock) stock.getSerializableExtra("stock")).getStockNum());
    }

    @Test
    public void aDayPickedInTheCalendarReloadsTheOverviewAndTheTabs() throws Exception {
        // The screen is opened with no intent, and the overview still loads, as the wait on the
        // count shows.
        final LimitUpSubjectActivity subject = app.open(LimitUpSubjectActivity.class, null);
        assertTrue(StockDetailTestSupport.waitFor(() -> "48".equals(((TextView) subject.findViewById(R.id.tv_ztjs)).getText().toString())));
        final ViewGroup monitor = (ViewGroup) subject.findViewById(R.id.fl_limit_up_monitor_container);
        // Both waits finish before the calendar is used, so the later values can only come from
        // the picked day.
        assertTrue(StockDetailTestSupport.waitFor(() -> ((RecyclerView) monitor.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 8));

        subject.findViewById(R.id.fl_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date-set callback is called directly instead of through the picker's buttons; months
        // count from zero, so 0 is the first month.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2024, 0, 4);
        // The label changes at once, before the new overview arrives, which is why the count below
        // needs a wait.
        assertEquals("2024/01/04", ((TextView) subject.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(StockDetailTestSupport.waitFor(() -> "31".equals(((TextView) subject.findViewById(R.id.tv_ztjs)).getText().toString())));
        // that day had one natural limit-up, so the tab shows it without a "more"
        assertTrue(StockDetailTestSupport.waitFor(() -> ((RecyclerView) monitor.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, monitor.findViewById(R.id.fl_more).getVisibility());
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails; readAllBytes needs Java 9 or
        // later.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The page is decoded as UTF-8 so its Chinese text can match the literals checked
            // below.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void theExposeEntryOpensThePageOfTheDaysLimitUps() throws Exception {
        CustomURL.handle("dfcft://stockpick/limitupexpose");
        // The entry opens a web screen, and its url extra is fetched directly instead of being
        // rendered.
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
        String page = fetch(url);
        // The page must repeat the overview's count and sealing rate for the day and list a stock
        // row with its rise and sealing time; passing page as the message prints the whole page if
        // a check fails.
        assertTrue(page, page.contains("2024-01-05 涨停 48 家，封板率 80.00%"));
        assertTrue(page, page.contains("艾艾精工 SH603580 10.01% 封板 09:25:00"));
    }
}

