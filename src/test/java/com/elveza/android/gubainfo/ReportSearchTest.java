/*
 * Robolectric tests of forum links handled by `CustomURL` once the modules are registered, run
 * against a stub server for user 1002. The report search link opens a GubaFragmentActivity. Its
 * first tab lists replies that open their post, and its second tab lists reports by author. The
 * post link opens the post screen, and a link with no page starts nothing.
 */
package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubainfo.activity.GubaFragmentActivity;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.CustomURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum module's views that links hand on: the research report search (replies to reports,
 * and the reports by author; a result opens its report), the post screen, and a view with no page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportSearchTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
        GubaTestSupport.registerModules();
    }

    @After
    public void stop() {
        stub.stop();
    }

    private static Intent opened() {
        // Returns null when no activity was started through the application context since the last
        // call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The rows of the shown tab's list, -1 before it has an adapter. */
    private static int rows(GubaFragmentActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // -1 both when the view is missing and when it has no adapter, so an await on a row count
        // keeps waiting in either case.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void theReportSearchLinkOpensRepliesAndReportsThatOpenTheReport() throws Exception {
        assertTrue(CustomURL.handle("dfcft://report/reportSearcher"));
        final GubaFragmentActivity page = Robolectric.buildActivity(GubaFragmentActivity.class, opened()).setup().get();
        assertTrue(GubaTestSupport.await(() -> rows(page) == 2));
        RecyclerView replies = (RecyclerView) page.findViewById(R.id.recycler_view);
        // Creates and binds a row by hand with a throwaway parent and view type 0, without laying
        // out the list, so its text and click can be checked.
        RecyclerView.ViewHolder row = replies.getAdapter().createViewHolder(new LinearLayout(page), 0);
        replies.getAdapter().bindViewHolder(row, 0);
        assertEquals("测算假设偏乐观。", ((TextView) row.itemView.findViewById(R.id.txt_report_text)).getText().toString());
        row.itemView.performClick();
        // The row's click starts the report's post screen from the page itself, so the intent
        // comes from the page's shadow, not the application's.
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(GubaContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("5013", post.getStringExtra("mainpostid"));

        ((ViewGroup) page.findViewById(R.id.tabBar)).getChildAt(1).performClick();
        assertTrue(GubaTestSupport.await(() -> rows(page) == 3));
    }

    @Test
    public void thePostLinkOpensThePostScreenAndAViewWithNoPageNothing() {
        assertTrue(CustomURL.handle("dfcft://gubapost"));
        assertEquals(GubaInfoProjPostActivity.class.getName(), opened().getComponent().getClassName());
        // The return value is not checked: what matters is that no activity was started.
        CustomURL.handle("dfcft://mycollect");
        assertNull(opened());
    }
}
