/*
 * Starts a stub server per test, logs in and puts the asset banner into a fresh activity. The
 * banner fetches the account's total assets and the day's profit by itself. The test waits until
 * the total is a number and then checks both values against the holdings on the stub.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elveza.android.trade.widget.TradeBriefBannerAssetView;
import com.elveza.service.trade.manager.TradeLocalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The asset banner of the trade home asks the broker's asset service for the logged-in
 * account's total assets and the day's profit, and shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeBriefBannerAssetViewTest {

    /**
     * Started before each test and stopped after it, so each test gets a server of its own.
     */
    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = TradeTestSupport.startStub();
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void theBannerShowsTheAccountsAssetsAndTheDaysProfit() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        // The eye setting is saved as open before the banner is built, since the test expects
        // digits in the total field.
        TradeLocalManager.saveTradeBriefBannerAssetEyeOpen(RuntimeEnvironment.getApplication(), true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TradeBriefBannerAssetView banner = new TradeBriefBannerAssetView(activity);
        activity.setContentView(banner);
        // Waits until the total holds only digits and dots. Then the total is 100000 + 1000 × 6.66
        // + 500 × 9.21 = 111265.00, and the profit is 40 − 90 = −50.00.
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(banner, R.id.zzc_tv).matches("[0-9.]+");
            }
        }));
        // cash 100000 with 1000 of 600000 at 6.66 and 500 of 000001 at 9.21
        assertEquals("111265.00", text(banner, R.id.zzc_tv));
        // (6.66 - 6.62) * 1000 + (9.21 - 9.39) * 500
        assertEquals("-50.00", text(banner, R.id.dryk_tv));
    }

    private static String text(TradeBriefBannerAssetView banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }
}
