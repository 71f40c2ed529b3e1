package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.gubainfo.activity.GubaFragmentActivity;
import com.elveza.android.gubainfo.fragment.HotBlogFragment;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubalib.R;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.thirdmarket.news.fragment.SBNewsMainFragment;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 看盘: the news tab's "blog" column and dfcft://kanpan show the most read blog posts to a guest;
 * a forum out of reach shows the retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotBlogTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("");
        GubaTestSupport.registerModules();
    }

    @After
    public void stop() {
        stub.stop();
    }

    private static View show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void theBlogColumnListsTheMostReadBlogPosts() throws Exception {
        // Stopping the server from setup makes the first fragment's load fail.
        stub.stop();
        final View error = show(new HotBlogFragment()).findViewById(R.id.view_error);
        assertTrue(GubaTestSupport.await(() -> error.getVisibility() == View.VISIBLE));

        // start is run again to get a new server and point the app at it; since stub is
        // reassigned, stop stops this one after the test.
        stub = GubaTestSupport.start("");
        Fragment column = SBNewsMainFragment.createColumnFragment(new NewsColumn("blog", "看盘"));
        final ListView list = (ListView) show(column).findViewById(R.id.listview);
        // Waiting for more than one item makes sure both items read below exist.
        assertTrue(GubaTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        assertEquals("5015", ((PostArticle) list.getAdapter().getItem(0)).getPost_id());
        assertEquals("5016", ((PostArticle) list.getAdapter().getItem(1)).getPost_id());

        assertTrue(CustomURL.handle("dfcft://kanpan"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The URL's intent names the fragment to host, so no activity needs to be built.
        assertEquals(HotBlogFragment.class.getName(), page.getStringExtra(GubaFragmentActivity.EXTRA_FRAGMENT));
    }
}
