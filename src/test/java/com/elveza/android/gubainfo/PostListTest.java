/*
 * Hosts the forum's post-list fragments for bar 300059 in a bare FragmentActivity and checks their
 * order against the stub server for uid 1002. show passes the bar code and sort type through the
 * fragment's arguments, commits at once and returns its GListView. count is filled through the
 * plain list's count listener, so one test can check the bar's post count as well as the order of
 * rows.
 */
package com.elveza.android.gubainfo;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.elveza.android.gubainfo.fragment.GubaPostHotListViewFragment;
import com.elveza.android.gubainfo.fragment.GubaPostListViewFragment;
import com.elveza.android.gubainfo.list.GListView;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubalib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostListTest {

    private StubServer stub;
    /**
     * Starts at -1 so the wait can tell a listener that has not been called yet from a reported
     * count of 0.
     */
    private int count = -1;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
    }

    @After
    public void stop() {
        stub.stop();
    }

    private GListView show(GubaPostListViewFragment fragment, int sortType) {
        Bundle args = new Bundle();
        args.putString("code", "300059");
        args.putInt("sorttype", sortType);
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist before the list is looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (GListView) fragment.getView().findViewById(R.id.listview);
    }

    private static ListAdapter rows(GListView list) {
        return list.getAdapter();
    }

    @Test
    public void aBarsPostsComeNewestReplyFirstWithTheBarsCount() throws Exception {
        GubaPostListViewFragment fragment = new GubaPostListViewFragment();
        fragment.setOnGetCountListener(new GubaPostListViewFragment.OnGetCountListener() {
            @Override
            public void onGetCount(int c) {
                count = c;
            }
        });
        final GListView list = show(fragment, 1);
        // The rows and the count arrive separately, so the wait covers both before anything is
        // compared.
        assertTrue(GubaTestSupport.await(() -> rows(list) != null && rows(list).getCount() >= 9 && count >= 0));
        // The bar's count reported by the listener is nine posts.
        assertEquals(9, count);
        assertEquals("5003", ((PostArticle) rows(list).getItem(0)).getPost_id());
        assertEquals("5004", ((PostArticle) rows(list).getItem(1)).getPost_id());
    }

    @Test
    public void theHotListPutsTheMostReadFirst() throws Exception {
        final GListView list = show(new GubaPostHotListViewFragment(), 1);
        assertTrue(GubaTestSupport.await(() -> rows(list) != null && rows(list).getCount() >= 9));
        // With the same bar and sort type, the hot list starts with 5005 rather than the 5003 that
        // heads the plain list.
        assertEquals("5005", ((PostArticle) rows(list).getItem(0)).getPost_id());
    }
}
