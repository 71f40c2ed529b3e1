/*
 * Robolectric tests of the level-2 screens, rendered in native graphics mode and opened through
 * StockDetailTestSupport, which each test starts and stops. waitToShow waits until every given
 * text shows somewhere in a screen's window. queueIn finds the queue fragment so that its private
 * job field can be read by reflection. The tests check the shown prices, the tap switch between
 * the queue and its chart, the job replaced when the queue scrolls, and the full order book.
 */
package com.elveza.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.elveza.android.stock.R;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.stockdetail.activity.Level2QuotationActivity;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.SuperL2SZBuyDealFragment;
import com.elveza.stock.bean.Stock;

import com.elveza.android.stockdetail.StockDetailTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;



import static com.elveza.android.stockdetail.StockDetailTestSupport.shows;
import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The level-2 screens show the stock's queue and its full order book from the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperLv2ActivityTest {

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
     * All texts must show in the same check; one missing text makes that check fail, and waitFor's
     * result is returned as is.
     */
    private static boolean waitToShow(Activity activity, String... texts) throws InterruptedException {
        final View root = activity.getWindow().getDecorView();
        return waitFor(() -> {
            for (String text : texts) {
                if (!shows(root, text)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void superLevel2ShowsTheQueueOfTheStock() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperLv2Activity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"));
        SuperLv2Activity activity = servers.open(SuperLv2Activity.class, intent);
        // the best ask and bid of the stand-in's order book
        assertTrue(waitToShow(activity, "卖1", "6.67", "买1", "6.66", "5.34万"));
    }

    @Test
    public void aTapTurnsTheQueueIntoItsChartAndATapOnTheChartTurnsItBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperLv2Activity.class)
                .putExtra("stock", new Stock("SZ000001", "平安银行"));
        SuperLv2Activity activity = servers.open(SuperLv2Activity.class, intent);
        // The queue's views are only used once its price shows, so the clicks land on a filled
        // screen.
        assertTrue(waitToShow(activity, "9.24"));
        View queue = activity.findViewById(R.id.layer_l2_buysell);
        View chart = activity.findViewById(R.id.chart_view);
        // A click on the queue shows the chart in its place.
        queue.performClick();
        assertEquals(View.VISIBLE, chart.getVisibility());
        long now = SystemClock.uptimeMillis();
        // Down then up at the same point 50 ms apart is delivered as a tap on the chart, which
        // should bring the queue back.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, queue.getVisibility());
    }

    /**
     * Depth-first through each fragment's child manager; returns the first
     * SuperL2SZBuyDealFragment found, or null when none is attached.
     */
    private static Fragment queueIn(FragmentManager fragments) {
        for (Fragment each : fragments.getFragments()) {
            Fragment found = each instanceof SuperL2SZBuyDealFragment ? each : queueIn(each.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scrollingTheQueueEndsThePushOfTheRowsShownBefore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperLv2Activity.class)
                .putExtra("stock", new Stock("SZ000001", "平安银行"));
        SuperLv2Activity activity = servers.open(SuperLv2Activity.class, intent);
        assertTrue(waitToShow(activity, "9.24"));
        Fragment queue = queueIn(activity.getSupportFragmentManager());
        // job is a private field, read by reflection to see which Job object the fragment holds.
        Field job = SuperL2SZBuyDealFragment.class.getDeclaredField("job");
        job.setAccessible(true);
        // Taken before the drag so the wait below can see it replaced.
        Job before = (Job) job.get(queue);
        View list = activity.findViewById(R.id.rv_level2);
        long now = SystemClock.uptimeMillis();
        // Eleven events over 1000 ms: down at y 300, nine moves rising 10 px each, up at y 200, so
        // the finger drags upward across the list.
        for (int i = 0; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 300 - i * 10, 0));
        }
        final Fragment shown = queue;
        assertTrue(waitFor(() -> {
            try {
                // Compares identity: the fragment must now hold a different Job object.
                return job.get(shown) != before;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        // The job held before the scroll must be cancelled, not just dropped.
        assertTrue(before.isCancelled());
    }

    @Test
    public void fullOrderBookShowsBothSidesLevelByLevel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Level2QuotationActivity.class)
                .putExtra("stock", new Stock("SZ000001", "平安银行"));
        Activity activity = servers.open(Level2QuotationActivity.class, intent);
        // Both sides, level by level, including the third ask, must show.
        assertTrue(waitToShow(activity, "买1", "9.21", "卖1", "9.22", "卖3", "9.24"));
    }
}
