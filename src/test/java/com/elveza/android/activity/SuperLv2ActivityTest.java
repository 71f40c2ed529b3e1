package com.elveza.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.stockdetail.activity.Level2QuotationActivity;
import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level-2 screens show the stock's queue and its full order book from the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperLv2ActivityTest {

    private StubServer stub;
    private QuoteServer quotes;

    @Before
    public void startServers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        quotes = QuoteServer.start(stub);
    }

    @After
    public void stopServers() throws Exception {
        quotes.stop();
        stub.stop();
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean waitToShow(Activity activity, String... texts) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 200; i++) {
            boolean all = true;
            for (String text : texts) {
                all &= shows(root, text);
            }
            if (all) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void superLevel2ShowsTheQueueOfTheStock() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperLv2Activity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"));
        SuperLv2Activity activity = Robolectric.buildActivity(SuperLv2Activity.class, intent).setup().get();
        // the best ask and bid of the stand-in's order book
        assertTrue(waitToShow(activity, "卖1", "6.67", "买1", "6.66", "5.34万"));
    }

    @Test
    public void fullOrderBookShowsBothSidesLevelByLevel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Level2QuotationActivity.class)
                .putExtra("stock", new Stock("SZ000001", "平安银行"));
        Activity activity = Robolectric.buildActivity(Level2QuotationActivity.class, intent).setup().get();
        assertTrue(waitToShow(activity, "买1", "9.21", "卖1", "9.22", "卖3", "9.24"));
    }
}
