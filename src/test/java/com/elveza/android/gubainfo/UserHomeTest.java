/*
 * Robolectric tests of a user's home page against a stub server for user 1002. `openDynamicTab`
 * hosts user 1001's dynamic fragment in a bare activity, waits for its sections, and returns the
 * row objects of the list's inner adapter, which `getInner` reaches by reflection. Other tests
 * check the head and following a user, the user link's extras, the following list, and the mutual
 * follow search. Tests that sign in clear the login flag in their own finally block, because
 * `stop` only stops the stub.
 */
package com.elveza.android.gubainfo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.FollowEachSearchActivity;
import com.elveza.android.gubainfo.activity.GubaFragmentActivity;
import com.elveza.android.gubainfo.activity.UserHomePageActivity;

import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicSelfStockTitle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicTitle;
import com.elveza.android.gubainfo.fragment.UserHomeDynamicFragment;
import com.elveza.android.gubainfo.fragment.UserTitleFragment;
import com.elveza.android.gubainfo.network.bean.GubaUserDataList;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.CustomURL;
import com.elveza.service.guba.bean.DynamicCFH;
import com.elveza.service.guba.bean.DynamicRecentPosition;
import com.elveza.service.guba.bean.DynamicSelfStock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's home page: its head (follow), the dynamic tab's sections, the following list, mutual follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserHomeTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** The dynamic tab of user 1001's page, once its sections came; its rows. */
    private static List<?> openDynamicTab() throws Exception {
        // The fragment reads the user id from its "uid" argument.
        UserHomeDynamicFragment fragment = new UserHomeDynamicFragment();
        Bundle args = new Bundle();
        args.putString("uid", "1001");
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // More than five rows means the sections have arrived, not only the first one.
        assertTrue(GubaTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5));
        // The list's adapter wraps a MultiTypeAdapter, whose data holds the row objects in display
        // order.
        return ((com.elveza.android.display.list.adapter.MultiTypeAdapter) getInner(list)).getData();
    }

    @Test
    public void theDynamicTabShowsTheUsersSectionsWithKnownStocksOnly() throws Exception {
        List<?> rows = openDynamicTab();
        List<String> kinds = new ArrayList<>();
        for (Object row : rows) {
            kinds.add(row.getClass().getSimpleName());
        }
        assertEquals(DynamicTitle.class, rows.get(0).getClass());
        assertEquals("最近调仓", ((DynamicTitle) rows.get(0)).getTitle());
        assertEquals(DynamicRecentPosition.class, rows.get(1).getClass());
        assertEquals("他的自选股", ((DynamicSelfStockTitle) rows.get(2)).getTitle());
        // 300059 is not in the stock table, so two of the three self stocks stay.
        assertEquals("浦发银行", ((DynamicSelfStock) rows.get(3)).getStockName());
        assertEquals("腾讯控股", ((DynamicSelfStock) rows.get(4)).getStockName());
        assertTrue(kinds.toString(), kinds.contains(DynamicCFH.class.getSimpleName()));
        assertTrue(kinds.toString(), kinds.contains(PostArticle.class.getSimpleName()));
    }

    @Test
    public void theSelfStocksShowTheirPricesFromTheQuoteServer() throws Exception {
        // Started against the stub so the self stocks' prices come from it. It is stopped in
        // finally even when the assertion fails.
        QuoteServer quotes = QuoteServer.start(stub);
        try {
            List<?> rows = openDynamicTab();
            final DynamicSelfStock shanghai = (DynamicSelfStock) rows.get(3);
            final DynamicSelfStock hongKong = (DynamicSelfStock) rows.get(4);
            // Prices are set on the row objects after they load, so both are polled until they
            // match.
            assertTrue(GubaTestSupport.await(() -> "6.66".equals(shanghai.getCurrentPrice())
                    && "289.600".equals(hongKong.getCurrentPrice())));
        } finally {
            quotes.stop();
        }
    }

    @Test
    public void aUsersLinkOpensTheirPageAtTheTabAsked() throws Exception {
        GubaTestSupport.registerModules();
        assertTrue(CustomURL.handle("dfcft://gubauserhome?uid=1001&anchor=1"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1001", page.getStringExtra("uid"));
        // The default of 0 makes the check fail if the anchor extra is missing.
        assertEquals(1, page.getIntExtra("anchor", 0));
    }

    @Test
    public void theHeadShowsTheUserAndFollowingThemCountsAsAFan() throws Exception {
        // The login flag is cleared in finally, because `stop` does not do it.
        GubaTestSupport.signIn("1002", "短线猎手");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class);
            intent.putExtra("uid", "1003");
            UserHomePageActivity activity = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
            final TextView name = (TextView) activity.findViewById(R.id.txt_user_name);
            assertTrue(GubaTestSupport.await(() -> "Alpha研究".contentEquals(name.getText())));
            final TextView fans = (TextView) activity.findViewById(R.id.txt_fans_count);
            // Read once the name has loaded: user 1003 starts with 2 fans.
            assertEquals("粉丝 2", fans.getText().toString());
            final TextView follow = (TextView) activity.findViewById(R.id.btn_user_follow);
            assertEquals("+ 关注", follow.getText().toString());
            follow.performClick();
            assertTrue(GubaTestSupport.await(() -> "已关注".contentEquals(follow.getText())));
            UserTitleFragment head = (UserTitleFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_HEAD");
            // Following does not refresh the count by itself. Refreshing the head fragment reloads
            // it, and the fan count rises from 2 to 3.
            head.onRefresh();
            assertTrue(GubaTestSupport.await(() -> "粉丝 3".contentEquals(fans.getText())));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
            // The page at index 1 is the forum tab.
            assertEquals("股吧", pager.getAdapter().getPageTitle(1).toString());
        } finally {
            AccountManager.setLoginFlag(false);
        }
    }

    @Test
    public void theFollowingListShowsWhomTheUserFollows() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivityUtils.startFollowList(from, "1001", false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        GubaFragmentActivity activity = Robolectric.buildActivity(GubaFragmentActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_following);
        // User 1001 follows two users. The first listed is checked by nickname.
        assertTrue(GubaTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("Alpha研究", ((UserInfo) list.getAdapter().getItem(0)).getUser_nickname());
    }

    @Test
    public void mutualFollowsAreListedByLetterAndSearchedByName() throws Exception {
        GubaTestSupport.signIn("1001", "价值投资者");
        try {
            FollowEachSearchActivity activity = Robolectric.buildActivity(FollowEachSearchActivity.class).setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.follow_each_listview);
            // Mutual follows of the signed-in user 1001: two rows before filtering.
            assertTrue(GubaTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
            assertEquals("Alpha研究", ((GubaUserDataList) list.getAdapter().getItem(0)).uNickName);
            ((EditText) activity.findViewById(R.id.follow_each_tv)).setText("Alpha");
            assertTrue(GubaTestSupport.await(() -> list.getAdapter().getCount() == 1));
            assertEquals("1003", ((GubaUserDataList) list.getAdapter().getItem(0)).uId);
        } finally {
            AccountManager.setLoginFlag(false);
        }
    }

    /**
     * Returns the value of the first declared field of the adapter's own class whose type is a
     * RecyclerView.Adapter. Fields of superclasses are not searched. When no such field exists, it
     * returns the adapter itself.
     */
    private static RecyclerView.Adapter<?> getInner(RecyclerView list) throws Exception {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (java.lang.reflect.Field field : adapter.getClass().getDeclaredFields()) {
            if (RecyclerView.Adapter.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (RecyclerView.Adapter<?>) field.get(adapter);
            }
        }
        return adapter;
    }
}
