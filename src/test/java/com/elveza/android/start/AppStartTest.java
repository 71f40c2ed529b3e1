package com.elveza.android.start;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elveza.android.berlin.EMApplication;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.activity.SplashActivity;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubConfig;
import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the manifest starts it (EMApplication, then the launcher's SplashActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @Test
    public void theLauncherGoesFromTheSplashToTheHomeTabsAndInAppUrlsOpenTheirScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EMApplication);
        StubServer stub = StubServer.start();
        QuoteServer quotes = null;
        try {
            StubConfig.pointAppAt(stub);
            quotes = QuoteServer.start(stub);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            // a later start: the first one showed the new-feature screen
            app.getSharedPreferences("main", 0).edit().putBoolean("firstrun" + DeviceInfo.getPlatformId(), false).commit();

            Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            Intent next = nextStarted(app);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            assertTrue(home.findViewById(R.id.btn1).isSelected());
            assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.tab_main_content));

            // the router: a home page link opens the home screen with the link to hand on
            assertTrue(CustomURL.handle("dfcft://homepage/hq"));
            Intent opened = nextStarted(app);
            assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("dfcft://homepage/hq", opened.getStringExtra("CONTEXT_KEY_INVOKE_URL"));
            // a link the app doesn't know is not handled
            assertFalse(CustomURL.handle("dfcft://nosuchpage/here"));
        } finally {
            // the start's home config (this stand-in's addresses) and code table update (on this
            // quote stand-in) are left to later tests to make anew
            for (Class<?> kept : new Class<?>[]{HomeConfigManager.class, StockDataBaseHelper.class}) {
                Field instance = kept.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            stub.stop();
            if (quotes != null) {
                quotes.stop();
            }
        }
    }

    /** Runs the main looper until the app starts an activity (at most 10 s). */
    private static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }
}
