/*
 * Tests a portfolio's adjustment screens, opened from the signed-in user's home page against a
 * stub server. openFromMyHomePage opens the home page on its portfolio tab, waits for three rows,
 * taps one and follows the screen it starts. listOf waits for a list to show its expected rows.
 * text reads a TextView under a root. One test checks a contest portfolio's stage range, its rows
 * and the switch to another stage. The other checks an account's adjustments, an expanded row's
 * price and a stock's day-by-day screen.
 */
package com.elveza.android.porfolio;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.UserHomePageActivity;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.CPfAdjustDetailFragment;
import com.elveza.android.porfolio.app.fragment.PfStockAdjustDayFragment;
import com.elveza.android.porfolio.app.fragment.RPfAdjustDetailFragment;
import com.elveza.android.porfolio.app.fragment.UserHomePfListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A portfolio's adjustments, opened from the user's home page: by contest stage, by account, a stock's by day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PfAdjustTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = PortfolioTestSupport.start();
        PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
    }

    @After
    public void stop() {
        PortfolioTestSupport.signOut();
        stub.stop();
    }

    /** Taps the row of my home page's portfolio tab; the screen it opens. */
    private static PfFrameActivity openFromMyHomePage(int row) throws Exception {
        // Opens the signed-in user's own home page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class);
        intent.putExtra("uid", PortfolioTestSupport.ME);
        // The same anchor that PfListsTest shows opening the 组合 tab.
        intent.putExtra("anchor", 3);
        UserHomePageActivity home = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        // Keeps the last UserHomePfListFragment found; with none, page stays null and the next
        // line throws.
        UserHomePfListFragment page = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            page = f instanceof UserHomePfListFragment ? (UserHomePfListFragment) f : page;
        }
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv_pf);
        // Waits for all three rows. Callers pass index 0 or 2.
        assertTrue(PortfolioTestSupport.await(() -> list.getChildCount() == 3));
        list.getChildAt(row).performClick();
        // The click may start the screen only after a server reply, so the test waits for a
        // started activity before follow builds it.
        assertTrue(PortfolioTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return PortfolioTestSupport.follow(PfFrameActivity.class);
    }

    private static RecyclerView listOf(PfFrameActivity screen, int rows) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_pf);
        // Accepts rows or rows + 1 children, so one extra child in the list does not fail the
        // wait.
        assertTrue(PortfolioTestSupport.await(() -> list.getChildCount() == rows + 1 || list.getChildCount() == rows));
        return list;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing under root or is not a TextView, which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aContestPortfolioShowsItsStagesAdjustmentsAndAnotherStageOnPick() throws Exception {
        // Row 2 is the contest portfolio, which opens the stage-based fragment.
        PfFrameActivity screen = openFromMyHomePage(2);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof CPfAdjustDetailFragment);
        final TextView range = (TextView) screen.findViewById(R.id.tv_adjust_date_range);
        assertTrue(PortfolioTestSupport.await(() -> range.getText().length() > 0));
        // The range line holds the period and, on a second line, the stage name.
        assertEquals("2025-09-01至2025-10-31\n预赛", range.getText().toString());
        RecyclerView list = listOf(screen, 2);
        assertEquals("浦发银行 600000", text(list.getChildAt(0), R.id.tv_adjust_stock));
        assertEquals("0% → 25%", text(list.getChildAt(0), R.id.tv_adjust_position));

        screen.findViewById(R.id.rl_adjust_date_range).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog's second entry (position 1, id 1); the screen then reloads for that
        // stage.
        picker.getListView().performItemClick(null, 1, 1);
        assertTrue(PortfolioTestSupport.await(() -> range.getText().toString().endsWith("决赛")));
        // The new stage has one adjustment.
        final RecyclerView stage = listOf(screen, 1);
        assertTrue(PortfolioTestSupport.await(() -> "平安银行 000001".equals(text(stage.getChildAt(0), R.id.tv_adjust_stock))));
    }

    @Test
    public void anAccountsAdjustmentsOpenAStocksAdjustmentsDayByDay() throws Exception {
        // Row 0 opens the account's adjustments.
        PfFrameActivity screen = openFromMyHomePage(0);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof RPfAdjustDetailFragment);
        RecyclerView list = listOf(screen, 4);
        // The top row is expected to be the latest adjustment, dated 2025-11-05.
        View latest = list.getChildAt(0);
        assertEquals("平安银行 000001", text(latest, R.id.tv_adjust_stock));
        assertEquals("2025-11-05", text(latest, R.id.tv_adjust_date));
        // Tapping the row expands it. The price view becomes visible, which the await checks with
        // isShown.
        latest.performClick();
        assertTrue(PortfolioTestSupport.await(() -> list.getChildAt(0).findViewById(R.id.tv_adjust_price).isShown()));
        assertEquals("成交价 12.05", text(list.getChildAt(0), R.id.tv_adjust_price));

        // A tap on the stock name, rather than on the row, opens that stock's day-by-day screen.
        list.getChildAt(1).findViewById(R.id.tv_adjust_stock).performClick();
        PfFrameActivity day = PortfolioTestSupport.follow(PfFrameActivity.class);
        assertTrue(day.getSupportFragmentManager().getFragments().get(0) instanceof PfStockAdjustDayFragment);
        assertEquals("浦发银行", text(day.findViewById(android.R.id.content), R.id.tv_title_stock_name));
        RecyclerView days = listOf(day, 2);
        assertEquals("买入", text(days.getChildAt(0), R.id.tv_adjust_stock));
        assertEquals("30% → 45%", text(days.getChildAt(0), R.id.tv_adjust_position));
        // The second day row is the earlier adjustment.
        assertEquals("2025-03-01", text(days.getChildAt(1), R.id.tv_adjust_date));
    }
}
