/*
 * Opens the discover page through the custom URL handler, builds GubaFragmentActivity from the
 * intent it starts, and checks the page's sections against the stub server for uid 1002. The
 * sections sit in the view at position 0 of the page's list adapter, so header fetches that view
 * and section and text read from it. Each test relies on GubaTestSupport.start to point the app at
 * a fresh stub server, and on await to run the main looper until the asynchronous loads land. stop
 * shuts the server down after each test.
 */
package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubainfo.activity.GubaFragmentActivity;
import com.elveza.android.gubainfo.activity.HotPostActivity;
import com.elveza.android.gubainfo.fragment.DiscoverFragment;
import com.elveza.android.gubainfo.util.db.ShareManager;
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

import java.util.ArrayList;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover page (dfcft://discover): its sections from the forum, a hot post opened, the "more" page, a section's retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoverTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        // start initialises the app context, skin and db cache before starting the server;
        // registerModules does its work only on the first call in the process.
        stub = GubaTestSupport.start("1002");
        GubaTestSupport.registerModules();
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** Opens the page by its address; the page, once its first refresh filled the hot posts. */
    private GubaFragmentActivity openDiscover() throws Exception {
        // The handler starts the page through the application, so the intent is taken from the
        // application's shadow, not from an activity's.
        assertTrue(CustomURL.handle("dfcft://discover"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiscoverFragment.class.getName(), intent.getStringExtra(GubaFragmentActivity.EXTRA_FRAGMENT));
        GubaFragmentActivity page = Robolectric.buildActivity(GubaFragmentActivity.class, intent).setup().get();
        // The first refresh is over when the other section has five rows and the hot-posts
        // section's first child is a real post row, with list_item_tv, rather than an empty or
        // error row.
        assertTrue(GubaTestSupport.await(() -> section(page, R.id.hots_hyyh_list_layout).getChildCount() == 5
                && section(page, R.id.hots_rmtz_list_layout).getChildAt(0).findViewById(R.id.list_item_tv) != null));
        return page;
    }

    private static View header(GubaFragmentActivity page) {
        ListView list = (ListView) page.findViewById(R.id.listview);
        // Position 0 of the list's adapter is the view that holds all the sections; a null
        // convertView has the adapter supply it without reusing a row.
        return list.getAdapter().getView(0, null, list);
    }

    private static LinearLayout section(GubaFragmentActivity page, int id) {
        return (LinearLayout) header(page).findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theSectionsShowTheForumsMostReadAndAHotPostOpens() throws Exception {
        GubaFragmentActivity page = openDiscover();
        View first = section(page, R.id.hots_rmtz_list_layout).getChildAt(0);
        assertEquals("本吧发帖规则", text(first, R.id.list_item_tv));
        assertEquals("点击 1万", text(first, R.id.list_item_clik_num));
        assertEquals("来自 创业软件吧", text(first, R.id.list_item_from));
        View bar = section(page, R.id.hots_rmg_list_layout).getChildAt(0);
        assertEquals("300059", text(bar, R.id.txt_guba_pic));

        // Tapping a hot post starts GubaContentActivity from the page, carrying the post's id
        // under mainpostid.
        first.performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(GubaContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("5005", post.getStringExtra("mainpostid"));
    }

    @Test
    public void moreListsAllHotPosts() throws Exception {
        GubaFragmentActivity page = openDiscover();
        header(page).findViewById(R.id.hots_rmtz_more).performClick();
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(HotPostActivity.class.getName(), more.getComponent().getClassName());
        HotPostActivity hot = Robolectric.buildActivity(HotPostActivity.class, more).setup().get();
        // HotPostActivity shows its list as the first child of its fragment container.
        final ListView list = (ListView) ((ViewGroup) hot.findViewById(R.id.guba_fragment_container)).getChildAt(0);
        // More than five rows shows that this page holds more than the five the section shows.
        assertTrue(GubaTestSupport.await(() -> list.getCount() > 5));
        // Position 1 is the second post, whose id the stub server returns as 5003.
        shadowOf(list).performItemClick(1);
        assertEquals("5003", shadowOf(hot).getNextStartedActivity().getStringExtra("mainpostid"));
    }

    @Test
    public void aSectionThatCannotLoadOffersARetry() throws Exception {
        // a first visit: nothing kept from before, and the forum can't be reached
        ShareManager.getInstance(RuntimeEnvironment.getApplication()).insert("SHOW_HOT_GUBA_ARTICLE_ID", new ArrayList<>());
        // The server is stopped before the page opens so that its first load of the section fails.
        stub.stop();
        assertTrue(CustomURL.handle("dfcft://discover"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GubaFragmentActivity page = Robolectric.buildActivity(GubaFragmentActivity.class, intent).setup().get();
        // A failed load puts an error row with a retry button (gubainfo_button) in place of the
        // posts.
        assertTrue(GubaTestSupport.await(() -> section(page, R.id.hots_rmtz_list_layout).getChildAt(0)
                .findViewById(R.id.gubainfo_button) != null));
        View failed = section(page, R.id.hots_rmtz_list_layout).getChildAt(0);
        assertEquals("网络不给力，加载失败", text(failed, R.id.gubainfo_textView));

        // The old server was stopped, so a new one is started and the app is pointed at it before
        // retrying.
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        // The retry reloads this section, and five rows mean it succeeded.
        failed.findViewById(R.id.gubainfo_button).performClick();
        assertTrue(GubaTestSupport.await(() -> section(page, R.id.hots_rmtz_list_layout).getChildCount() == 5));
        assertEquals("本吧发帖规则", text(section(page, R.id.hots_rmtz_list_layout).getChildAt(0), R.id.list_item_tv));
    }
}
