/*
 * Drives the third market's data screens under Robolectric against a StubServer that the app is
 * pointed at. The screens covered are a table activity that pages its rows, and the data-centre
 * fragment with its industry pie and its grid of links; a last test covers the JSON float-list
 * parser. start initialises the app context, skin manager and module config and then starts the
 * server, and stop destroys any hosted activity before stopping the server. Answers arrive
 * asynchronously, so each check polls through await, which advances the paused main looper between
 * tries.
 */
package com.elveza.android.thirdmarket;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.activity.MarketGuidanceActivity;
import com.elveza.android.news.thirdmarket.data.fragment.SBDataFragment;
import com.elveza.android.thirdmarket.b.a.JsonUtils;
import com.elveza.android.thirdmarket.ui.SBPullToRefreshListView;
import com.elveza.android.util.AppContext;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import skin.lib.SkinManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The third market's data centre: its tables and charts come from the report stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdMarketDataTest {

    /**
     * A new server is started for each test in start and stopped in stop.
     */
    private StubServer stub;
    /**
     * Only the data-centre test sets this; for every other test it stays null, which stop checks
     * before tearing anything down.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void start() throws Exception {
        // These app-wide singletons are set up on the test application before any screen is built,
        // because the screens read them while they are created.
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleConfig.init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        // Sends the app's requests to this test's server, so the tables and charts fill from its
        // answers.
        StubConfig.pointAppAt(stub);
    }

    @After
    public void stop() {
        // the data centre listens on the app's event bus: left open, it took later tests'
        // answers (and threw on them)
        if (host != null) {
            // Walks the host activity through the rest of its lifecycle, so the fragment it hosts
            // is torn down with it.
            host.pause().stop().destroy();
        }
        stub.stop();
    }

    /**
     * Polls done up to 250 times. Before each retry it moves the main looper's clock on by 20 ms,
     * which runs any due posted tasks, then sleeps 10 ms so background threads can deliver. That
     * is 250 x 20 ms = 5 s of looper time at most. The final call decides the result, so a
     * condition met on the last step still passes.
     */
    static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return done.call();
    }

    @Test
    public void theLayerTableListsItsFirstPageAndLoadsTheNextOne() throws Exception {
        // The type extra selects which table the activity loads; this test expects type 0 to give
        // the layer table.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketGuidanceActivity.class)
                .putExtra("title", "分层大表").putExtra("type", 0);
        MarketGuidanceActivity activity = Robolectric.buildActivity(MarketGuidanceActivity.class, intent).setup().get();
        final SBPullToRefreshListView list = (SBPullToRefreshListView) activity.findViewById(R.id.content_list_view);
        final ListAdapter[] rows = new ListAdapter[1];
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The list wraps its row adapter in a header and footer adapter, so the inner
                // adapter is unwrapped. It is kept in rows[0] so the paging check below can reuse
                // it.
                rows[0] = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                // 20 rows is the size of the first page.
                return rows[0].getCount() == 20;
            }
        }));
        // sorted by code, largest first; the layer and trade method come decoded into badges
        View first = rows[0].getView(0, null, list);
        assertEquals("云帆数据", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("基", ((TextView) first.findViewById(R.id.iconOne)).getText().toString());
        assertEquals("竞", ((TextView) first.findViewById(R.id.iconTwo)).getText().toString());

        // On this list a refresh fetches the next page. The count growing from 20 to 23 means the
        // second page holds 3 rows and the first page was kept.
        list.triggerRefresh();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return rows[0].getCount() == 23;
            }
        }));
    }

    @Test
    public void theDataCentreDrawsTheIndustryPieAndItsGridOpensATable() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        SBDataFragment fragment = SBDataFragment.newInstance();
        // commitNow attaches the fragment at once, so getView below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final PieChart industries = (PieChart) fragment.getView().findViewById(R.id.pie_chart_1);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                PieData data = industries.getData();
                // getData stays null until the answer has been applied to the chart.
                return data != null && data.getEntryCount() > 0;
            }
        }));
        // the four largest industries, their ratios without the per cent sign
        List<PieEntry> entries = industries.getData().getDataSets().get(0).getValues();
        assertEquals(4, entries.size());
        assertEquals("信息技术", entries.get(0).getLabel());
        // The ratio is compared as a float, within 0.001.
        assertEquals(31.2f, entries.get(0).getValue(), 0.001f);

        GridView grid = (GridView) fragment.getView().findViewById(R.id.data_grid_view);
        // Clicking grid position 7 must start the table activity with type 7.
        grid.performItemClick(grid, 7, 7);
        // Robolectric records the started activity without launching it, so the intent can be
        // inspected here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketGuidanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", -1));
    }

    @Test
    public void aNumberListStopsAtAnEntryThatIsNoNumber() {
        // Parsing stops at the first entry that is not a number ("--"), so the 2 after it is
        // dropped even though it is numeric.
        assertEquals(Arrays.asList(1.5f), JsonUtils.parseFloatList("[1.5,\"--\",2]"));
    }
}
