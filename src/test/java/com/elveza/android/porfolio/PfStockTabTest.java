/*
 * Opens the stock screen for SH600000 against the test servers, switches it to its "组合" bottom
 * tab, and checks the portfolio list that tab shows. The test waits on the main looper until the
 * list holds three rows, reads the first row past any headers, then clicks it and follows the
 * started activity to the portfolio detail frame. Each test gets its own StockDetailTestSupport,
 * started before it and stopped after it.
 */
package com.elveza.android.porfolio;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.CorrelationPortfolioFragment;
import com.elveza.android.porfolio.app.fragment.RPfAdjustDetailFragment;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stock screen's 组合 tab lists the portfolios that hold the stock, and opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PfStockTabTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void theTabListsThePortfoliosHoldingTheStockAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"));
        StockActivity activity = servers.open(StockActivity.class, intent);
        activity.getCurrentStockItem().selectBottomTab("组合");
        // Keeps the last CorrelationPortfolioFragment found among the manager's fragments; page
        // stays null if none is attached, which the assertion below catches.
        CorrelationPortfolioFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            page = f instanceof CorrelationPortfolioFragment ? (CorrelationPortfolioFragment) f : page;
        }
        assertNotNull(page);
        final ListView list = (ListView) page.getView().findViewById(R.id.portfolio_listview);
        // 强势追踪 sold all of it
        assertTrue(PortfolioTestSupport.await(() -> PortfolioTestSupport.rows(list) == 3));
        // Position getHeaderViewsCount() is the first data row, because the adapter of a ListView
        // with headers counts the headers first; a null convertView makes getView inflate a fresh
        // row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("稳健成长", ((TextView) row.findViewById(R.id.tv_pf_name)).getText().toString());
        assertEquals("仓位 45%", ((TextView) row.findViewById(R.id.tv_pf_jz)).getText().toString());
        // Emptying the started-activity queue first means the wait below can only be met by an
        // activity that this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.performClick();
        assertTrue(PortfolioTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // follow takes the next started intent and builds that activity, so the fragment check
        // runs on the screen the click opened.
        PfFrameActivity detail = PortfolioTestSupport.follow(PfFrameActivity.class);
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof RPfAdjustDetailFragment);
    }
}
