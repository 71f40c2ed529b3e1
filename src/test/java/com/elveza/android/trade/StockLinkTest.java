/*
 * Checks that a holding's quote button and a level-2 link each start the right stock screen, and
 * that the screen shows the expected stock. resolved turns the intent the app last started into an
 * explicit one, so the test can compare its class and launch it. The holdings list comes from the
 * credit server of the base test.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.activity.SuperLv2Activity;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.android.trade.fragment.TradeTabMyHoldingFragment;
import com.elveza.android.util.CustomURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock links (dfcft://stock, dfcft://stock_superl2) open their screens: a holding's 行情 button, a routed link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockLinkTest extends CreditStubTest {

    /** The activity that the system picks for the link the app started. */
    private static Intent resolved() {
        // getNextStartedActivity pops the oldest started intent, so each call reads the next
        // launch in order; it is null if nothing was started.
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        // Setting the resolved class makes the intent explicit, so getComponent can be checked and
        // buildActivity can launch it.
        next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return next;
    }

    @Test
    public void aHoldingsQuoteButtonAndTheLevel2LinkOpenTheirStockScreens() throws Exception {
        TradeTabMyHoldingFragment holdings = new TradeTabMyHoldingFragment();
        Bundle args = new Bundle();
        // The source type is passed the way the sell side passes it to the holdings tab.
        args.putSerializable("source_to_position", TabMyHoldingsAdapter.SourceType.sellFragment);
        holdings.setArguments(args);
        final ListView list = (ListView) open(holdings).getView().findViewById(R.id.trade_list);
        // The adapter is set and filled only after the server answers, so both a non-null adapter
        // and at least one row are awaited.
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }));
        ListAdapter rows = list.getAdapter();
        // Builds the first row straight from the adapter, outside any layout; its buttons still
        // carry their click handlers.
        View row = rows.getView(0, null, list);
        assertEquals("浦发银行", ((TextView) row.findViewById(R.id.holding_name)).getText().toString());
        row.findViewById(R.id.holding_quote).performClick();
        Intent quote = resolved();
        assertEquals(StockActivity.class.getName(), quote.getComponent().getClassName());
        StockActivity stock = Robolectric.buildActivity(StockActivity.class, quote).setup().get();
        assertEquals("浦发银行", ((TextView) stock.findViewById(R.id.title_name)).getText().toString());
        stock.finish();

        // The link carries the market-prefixed code and a percent-encoded name; CustomURL routes
        // it to an activity start.
        CustomURL.handle("dfcft://stock_superl2?stockcode=SZ000001&stockname=%E5%B9%B3%E5%AE%89%E9%93%B6%E8%A1%8C");
        Intent level2 = resolved();
        assertEquals(SuperLv2Activity.class.getName(), level2.getComponent().getClassName());
        SuperLv2Activity superLv2 = Robolectric.buildActivity(SuperLv2Activity.class, level2).setup().get();
        assertTrue(StockDetailTestSupport.shows(superLv2.getWindow().getDecorView(), "平安银行"));
        superLv2.finish();
    }
}
