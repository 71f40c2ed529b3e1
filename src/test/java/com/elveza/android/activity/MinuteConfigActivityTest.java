/*
 * Robolectric test that opens MinuteConfigActivity for a stock passed as the "stock" extra, clicks
 * the call-auction checkbox and checks the value StockTypes.getMinuteConfig(false) reports
 * afterwards.
 */
package com.elveza.android.activity;

import android.app.Application;
import android.content.Intent;

import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.Stock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The minute chart's call-auction setting reaches the charts; stocks without an auction leave it as it is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MinuteConfigActivityTest {

    @Before
    public void init() {
        // Points AppContext at the Robolectric application before any screen is built.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<MinuteConfigActivity> open(Stock stock) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MinuteConfigActivity.class).putExtra("stock", stock);
        // setup() drives the activity through create, start and resume, so its views exist and
        // take clicks.
        return Robolectric.buildActivity(MinuteConfigActivity.class, intent).setup();
    }

    @Test
    public void auctionSwitchReachesTheChartsOnlyForStocksWithAnAuction() {
        // The value is read rather than assumed, so the test holds whatever state the shared
        // config starts in.
        boolean before = StockTypes.getMinuteConfig(false).isBeforeOpenOn();
        ActivityController<MinuteConfigActivity> screen = open(new Stock("SH600000", "浦发银行"));
        screen.get().findViewById(R.id.cb_show_cp).performClick();
        // the charts read the setting from the same config when they start
        assertNotEquals(before, StockTypes.getMinuteConfig(false).isBeforeOpenOn());

        // The Hong Kong stock's click must leave the value the first click set and raise the
        // no-auction toast instead.
        boolean now = StockTypes.getMinuteConfig(false).isBeforeOpenOn();
        screen = open(new Stock("HK|00700", "腾讯控股"));
        screen.get().findViewById(R.id.cb_show_cp).performClick();
        assertEquals(now, StockTypes.getMinuteConfig(false).isBeforeOpenOn());
        assertEquals("该类股票没有集合竞价", ShadowToast.getTextOfLatestToast());
    }
}
