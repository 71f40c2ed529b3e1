/*
 * Robolectric tests of the theme investing pages, driven through the app's URL handling and real
 * clicks. CustomURL.handle starts an activity; its Intent is taken from the application's shadow
 * and opened with the StockDetailTestSupport handle. Because results load asynchronously, each
 * check polls with waitFor. The tests cover search results and the empty state, following and
 * unfollowing a theme with a reload in between, and a follow that must reach both home lists and
 * the followed tab. For that last test a user is signed in, and the finally block signs the user
 * out again.
 */
package com.elveza.android.stockpick;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.stockpick.activity.ThemeDetailActivity;
import com.elveza.android.stockpick.activity.ThemeSearchActivity;
import com.elveza.android.stockpick.activity.ThematicInvestmentActivity;
import com.elveza.android.util.CustomURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.elveza.android.stockpick.HKStockPickListTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Themes: the theme investing page's search finds themes (no match gives its empty state); a
 * theme's page, opened from its URL, follows and unfollows the theme at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeTest {

    /**
     * Handle from StockDetailTestSupport.start that opens the activities; stop ends it after each
     * test.
     */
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
    public void searchFindsThemesAndNoMatchGivesTheEmptyState() throws Exception {
        // The URL is handled outside any activity, so the started Intent is recorded on the
        // application's shadow, not an activity's.
        CustomURL.handle("dfcft://thematicinvestment");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ThematicInvestmentActivity home = app.open(ThematicInvestmentActivity.class, started);
        ((com.elveza.android.ui.titlebar.EMTitleBar) home.findViewById(R.id.title_bar)).getRightCtv().performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        final ThemeSearchActivity screen = app.open(ThemeSearchActivity.class, search);
        final RecyclerView results = (RecyclerView) screen.findViewById(R.id.recycler_view);

        ((EditText) screen.findViewById(R.id.et_search)).setText("白酒");
        // The laid-out row is required as well as a non-zero count, because the next line reads
        // the name from the row's view.
        assertTrue(StockDetailTestSupport.waitFor(() -> results.getAdapter().getItemCount() > 0
                && results.getLayoutManager().findViewByPosition(0) != null));
        assertEquals("白酒", ((TextView) results.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_search)).setText("航天");
        // A term that matches no theme must leave the no-result text visible inside rl_content.
        assertTrue(StockDetailTestSupport.waitFor(() -> StockDetailTestSupport.shows(screen.findViewById(R.id.rl_content), "没有找到相关主题")));
    }

    @Test
    public void themePageFollowsAndUnfollowsTheTheme() throws Exception {
        // The URL carries theme id, category name and parent name, and it must route to
        // ThemeDetailActivity, as the next assert checks.
        CustomURL.handle("dfcft://thematicinvestment/deepesttheme?themeid=BK0001&categoryname=新能源车&parentname=碳中和");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), started.getComponent().getClassName());
        final ThemeDetailActivity page = app.open(ThemeDetailActivity.class, started);
        final TextView follow = (TextView) page.findViewById(R.id.v_follow_or_cancel);
        // Waiting for the loaded description ensures that the follow label read next comes from
        // the loaded theme.
        assertTrue(StockDetailTestSupport.waitFor(() -> StockDetailTestSupport.shows(page.findViewById(R.id.ll_detail_top),
                "新能源汽车及电池、电机、电控产业链。")));
        assertEquals("+关注", follow.getText().toString());

        // The label changes only once the server has taken the follow, hence the wait rather than
        // a direct check.
        follow.performClick();
        assertTrue(StockDetailTestSupport.waitFor(() -> "已关注".equals(follow.getText().toString())));
        // the stand-in keeps the follow: the page loads it again as followed
        follow.setText("");
        // A click on v_loading is what the test uses to load the page again.
        page.findViewById(R.id.v_loading).performClick();
        assertTrue(StockDetailTestSupport.waitFor(() -> "已关注".equals(follow.getText().toString())));

        // A second click on a followed theme unfollows it, so the label must return to the
        // unfollowed text.
        follow.performClick();
        assertTrue(StockDetailTestSupport.waitFor(() -> "+关注".equals(follow.getText().toString())));
    }

    @Test
    public void aThemeFollowedAmongTodaysOpportunitiesShowsInTheFollowedTab() throws Exception {
        // Follows are tied to the signed-in user, so the test signs in with a fixed UID, and
        // finally resets both values even when an assertion fails.
        AccountManager.setLoginFlag(true);
        AccountManager.AccountInfo.setUID("stockpick-user");
        try {
            // Opened directly with no Intent rather than through a URL.
            final ThematicInvestmentActivity home = app.open(ThematicInvestmentActivity.class, null);
            final RecyclerView today = (RecyclerView) home.findViewById(R.id.rv_today_chance);
            final RecyclerView recent = (RecyclerView) home.findViewById(R.id.rv_recent_hot_spot);
            // both lists shown first: a follow only reaches the rows that are there
            assertTrue(StockDetailTestSupport.waitFor(() -> cell(today, 0, R.id.tv_name) != null && cell(recent, 0, R.id.tv_name) != null));
            assertEquals("新能源车", cell(today, 0, R.id.tv_name));
            // Follows the first of today's themes through that row's own follow view.
            today.getLayoutManager().findViewByPosition(0).findViewById(R.id.v_follow_or_cancel).performClick();
            // the recently hot themes show the follow too, once the service took it
            assertTrue(StockDetailTestSupport.waitFor(() -> "已关注".equals(cell(recent, 0, R.id.v_follow_or_cancel))));
            // The clicked row itself must show the follow as well.
            assertEquals("已关注", cell(today, 0, R.id.v_follow_or_cancel));

            ((ViewGroup) home.findViewById(R.id.tab_theme)).getChildAt(1).performClick();
            // ll_main_layout exists only once the tab's content is shown, so it is checked for
            // null before it is searched.
            assertTrue(StockDetailTestSupport.waitFor(() -> home.findViewById(R.id.ll_main_layout) != null
                    && "新能源车".equals(cell((RecyclerView) home.findViewById(R.id.ll_main_layout).findViewById(R.id.rv_all_topic), 0, R.id.tv_name))));
            // Exactly one theme was followed, so one row is expected; a follow left over from
            // another run for this UID would raise the count.
            assertEquals(1, ((RecyclerView) home.findViewById(R.id.ll_main_layout).findViewById(R.id.rv_all_topic)).getAdapter().getItemCount());
        } finally {
            AccountManager.setLoginFlag(false);
            AccountManager.AccountInfo.setUID("");
        }
    }
}
