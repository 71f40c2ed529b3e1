/*
 * Opens a broker trade page through the app's webh5 link and drives the trade JS methods on it,
 * reading each answer from the last JavaScript the web view evaluated. It checks the user info
 * reply, a value saved and read back by two keys, and an SH quote with its five levels and minute
 * data. It checks that a second Hong Kong quote cancels the day chart job of the first, and that
 * setting the mobile reloads the trade address saved in the config store. Destroying the activity
 * must cancel the day chart job. Quotes come from the quote stub the base class starts.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.Intent;

import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.berlin.h5.WebH5Fragment;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.h5.presenter.WebPresenter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.h5.TradeWebContract;
import com.elveza.android.trade.h5.TradeWebPresenter;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.android.util.CustomURL;
import com.elveza.trade.TradeConfigStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A broker's trade web page asks the app through the trade's JS methods: the logged in user's info,
 * values it keeps, and a stock's quote and minute data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeWebPageTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() {
        // Runs before each test so the webh5 link handled below finds its modules.
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
    }

    @Test
    public void thePageGetsTheUserItsValuesAndAQuote() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        // The page address goes URL-encoded into the link's url parameter; handling the link
        // starts an activity, which is picked up from the application shadow.
        assertTrue(CustomURL.handle("dfcft://webh5?url=" + URLEncoder.encode("https://jy.broker.example/Trade/Index", "UTF-8")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WebH5Activity> controller = Robolectric.buildActivity(WebH5Activity.class, started).setup();
        final WebH5Fragment page = controller.get().getPage();
        // The presenter registered for the trade contract must be the trade web presenter, whose
        // private job field is read below.
        WebPresenter presenter = page.getPresenterManager().getPresenter(TradeWebContract.class);
        assertTrue(presenter instanceof TradeWebPresenter);

        // The first commit keeps the JS functions' names and the info's keys blank: the page gets the
        // argument text alone.
        assertTrue(page.onJsCall("getTradeInfo", null));
        String js = answer(page, "{");
        // Drops the last two characters that close the call, like the ') ending the key reply
        // below, leaving the JSON text.
        JSONObject info = new JSONObject(js.substring(0, js.length() - 2));
        assertEquals(0, info.getInt("code"));

        assertTrue(page.onJsCall("saveTradeInfoWithKey", "[\"setting\",\"theme\",\"dark\"]"));
        assertTrue(page.onJsCall("getTradeInfoWithKey", "[\"setting\",\"theme\"]"));
        // The stored value comes back as the third argument after the two keys.
        assertEquals("setting','theme','dark')", answer(page, "setting'"));

        assertTrue(page.onJsCall("getMinuteDataReq", "[\"600000\",\"SH\",0]"));
        js = answer(page, "{\"result\"");
        JSONObject quote = new JSONObject(js.substring(0, js.length() - 2));
        assertEquals(1, quote.getInt("result"));
        assertEquals("SH600000", quote.getJSONObject("realtimequote").getString("code"));
        assertEquals("6.66", quote.getJSONObject("realtimequote").getString("currentPrice"));
        assertEquals("6.66", quote.getJSONObject("fivequote").getString("buy1"));
        assertTrue(quote.getJSONArray("data").length() > 0);

        // a Hong Kong quote's looping day chart job ends when the next quote is asked for, and with the page
        Field dayChart = TradeWebPresenter.class.getDeclaredField("oneDayChartJob");
        dayChart.setAccessible(true);
        assertTrue(page.onJsCall("getMinuteDataReq", "[\"00700\",\"HK|\",0]"));
        Job first = (Job) dayChart.get(presenter);
        assertTrue(page.onJsCall("getMinuteDataReq", "[\"00700\",\"HK|\",0]"));
        // Asking again replaced the first job, which must now be cancelled.
        assertTrue(first.isCancelled());

        TradeConfigStore.saveTradeUrls(RuntimeEnvironment.getApplication(), "https://jy.broker.example/Trade/New", "", "", "");
        // Setting the mobile makes the page load the trade address just saved, which is awaited as
        // the web view's last loaded URL.
        assertTrue(page.onJsCall("setMobileToCache", "13800000000"));
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "https://jy.broker.example/Trade/New".equals(shadowOf(page.getWebView()).getLastLoadedUrl());
            }
        }));
        controller.destroy();
        assertTrue(((Job) dayChart.get(presenter)).isCancelled());
    }

    /** Waits for the page's last JS to be a call of the function, and gives it. */
    private static String answer(final WebH5Fragment page, final String function) throws Exception {
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing script into the text null so the check cannot
                // throw; after a timed out wait the last script is returned anyway and the
                // caller's assertion fails.
                return String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript()).startsWith(function);
            }
        });
        return shadowOf(page.getWebView()).getLastEvaluatedJavascript();
    }
}
