/*
 * Tests the portfolio lists against a stub server: a user's home page tab, a fragment hosted
 * without the home page, another user's empty created list, and the followed list with its sort
 * tab. Setup only starts the stub; tests that need an account sign in themselves, and teardown
 * always signs out. Rows load asynchronously, so each test waits with PortfolioTestSupport.await.
 * text reads a TextView's string, and names reads the portfolio names of a ListView's data rows.
 */
package com.elveza.android.porfolio;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.UserHomePageActivity;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.UserAllPfListFragment;
import com.elveza.android.porfolio.app.fragment.UserHomePfListFragment;
import com.elveza.android.util.CustomURL;
import com.elveza.service.portfolio.bean.RPfDetailInfo;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The lists of portfolios: a user's home page tab, the followed ones from the home page's icon, a user's created ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PfListsTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        // No sign-in here; the home page and fragment tests run signed out.
        stub = PortfolioTestSupport.start();
    }

    @After
    public void stop() {
        PortfolioTestSupport.signOut();
        stub.stop();
    }

    @Test
    public void aUsersHomePageShowsTheirPortfoliosWithKindEarningsAndDate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class);
        intent.putExtra("uid", "1001");
        // With this anchor the pager opens on the tab titled 组合, as the next assert checks.
        intent.putExtra("anchor", 3);
        UserHomePageActivity activity = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(com.elveza.android.gubalib.R.id.container);
        assertEquals("组合", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        UserHomePfListFragment page = null;
        // Keeps the last UserHomePfListFragment among the activity's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            page = f instanceof UserHomePfListFragment ? (UserHomePfListFragment) f : page;
        }
        assertNotNull(page);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv_pf);
        // Checks both the adapter count and the laid-out children, so the data has arrived and the
        // rows exist before getChildAt is used.
        assertTrue(PortfolioTestSupport.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
        View first = list.getChildAt(0);
        assertEquals("长期持有", text(first, R.id.tv_pf_name));
        assertEquals("模拟", text(first, R.id.tv_pf_type));
        assertEquals("+42.10%", text(first, R.id.tv_profit_rate));
        assertEquals("总收益", text(first, R.id.tv_profit_tag));
        // The creation date is shown as year/month/day followed by 创建.
        assertEquals("2024/01/05创建", text(first, R.id.tv_pf_create_date));
        View contest = list.getChildAt(1);
        // The second row is a contest portfolio, whose profit label names the final stage.
        assertEquals("年度大赛", text(contest, R.id.tv_pf_type));
        assertEquals("决赛总收益", text(contest, R.id.tv_profit_tag));
    }

    @Test
    public void aPortfolioWithoutMatchFlagDateOrEarningsShowsNoneOfThem() throws Exception {
        // The fragment is hosted in a plain FragmentActivity, with the uid passed as a fragment
        // argument.
        UserHomePfListFragment page = new UserHomePfListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("uid", "1003");
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv_pf);
        assertTrue(PortfolioTestSupport.await(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_pf_type).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_pf_create_date).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_profit_rate).getVisibility());
        // The type, date and profit rate are hidden for this row, while the profit label is still
        // set.
        assertEquals("决赛总收益", text(row, R.id.tv_profit_tag));
    }

    @Test
    public void anotherUsersEmptyCreatedListSaysSoWithoutTheCreateBar() throws Exception {
        // Signed in as the test user while opening another user's (1004) created list.
        PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
        android.os.Bundle uid = new android.os.Bundle();
        uid.putString("uid", "1004");
        com.elveza.android.lib.modules.ModuleRouter.open(RuntimeEnvironment.getApplication(),
                com.elveza.android.urlbuild.AppModuleConstants.PORTFOLIO, "userCreatePFList", uid);
        PfFrameActivity activity = PortfolioTestSupport.follow(PfFrameActivity.class);
        final com.elveza.android.display.ui.DsyLoadingView loading =
                (com.elveza.android.display.ui.DsyLoadingView) activity.findViewById(R.id.v_pf_loading);
        // String.valueOf turns a null message into "null", so the wait goes on instead of
        // throwing.
        assertTrue(PortfolioTestSupport.await(() -> "该用户暂未创建组合".equals(String.valueOf(loading.getMessage()))));
        // The find-or-create bar stays hidden on another user's list.
        assertEquals(View.GONE, activity.findViewById(R.id.v_find_or_create).getVisibility());
    }

    @Test
    public void theHomeIconShowsTheFollowedPortfoliosSortedByATab() throws Exception {
        PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
        CustomURL.handle("dfcft://zuhehome");
        PfFrameActivity activity = PortfolioTestSupport.follow(PfFrameActivity.class);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof UserAllPfListFragment);
        final ListView list = (ListView) activity.findViewById(R.id.lv_pf);
        // rows counts data rows, so the two followed portfolios are loaded.
        assertTrue(PortfolioTestSupport.await(() -> PortfolioTestSupport.rows(list) == 2));
        assertEquals("[长期持有, 强势追踪]", names(list).toString());
        View tabs = activity.findViewById(R.id.tab);
        // Sorting happens without a server wait, so each order is checked right after the tap.
        PortfolioTestSupport.findText(tabs, "最新涨幅").performClick();
        assertEquals("[强势追踪, 长期持有]", names(list).toString());
        // After the first tap the tab reads 最新涨幅↓; tapping it again brings back the first order.
        PortfolioTestSupport.findText(tabs, "最新涨幅↓").performClick();
        assertEquals("[长期持有, 强势追踪]", names(list).toString());
    }

    @Test
    public void signedOutTheHomeIconOffersToCreateAPortfolio() throws Exception {
        CustomURL.handle("dfcft://zuhehome");
        PfFrameActivity activity = PortfolioTestSupport.follow(PfFrameActivity.class);
        final View hint = activity.findViewById(R.id.v_hint);
        // Waits until the hint is actually on screen, since it appears only after loading.
        assertTrue(PortfolioTestSupport.await(hint::isShown));
        assertEquals("您还没有自选组合，创建一个组合试试吧", text(hint, R.id.tv_pf_hint));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Positions are shifted past header views, and only the rows that rows reports are read.
        for (int i = 0; i < PortfolioTestSupport.rows(list); i++) {
            names.add(((RPfDetailInfo) list.getItemAtPosition(i + list.getHeaderViewsCount())).getZhuheName());
        }
        return names;
    }
}
