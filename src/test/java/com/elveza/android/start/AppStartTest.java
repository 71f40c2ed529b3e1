/*
 * Boots the manifest's application class through the launcher's SplashActivity against a
 * StubServer and a QuoteServer, on a 360 by 640 dp screen. Setup points the app's config at the
 * stub and records a previous run in the "main" preferences. Teardown waits for the config load to
 * report, then closes caches and clears two singletons so the next test builds them against its
 * own servers. Both tests follow the started-activity queue through launch and nextStarted: one
 * walks the home tabs and the in-app URL router, the other starts the app three times to reach the
 * startup ad.
 */
package com.elveza.android.start;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.elveza.android.ad.AdTracker;
import com.elveza.android.berlin.EMApplication;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.activity.SplashActivity;
import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.news.thirdmarket.bean.CommonCache;
import com.elveza.home.config.ConfigCenter;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.library.cache.db.DbCache;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubConfig;
import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the manifest starts it (EMApplication, then the launcher's SplashActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    private Application app;
    private StubServer stub;
    private QuoteServer quotes;

    @Before
    public void startStandIns() throws Exception {
        // No application is set in @Config, so Robolectric creates the one the manifest declares;
        // the first test checks it is an EMApplication.
        app = RuntimeEnvironment.getApplication();
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        quotes = QuoteServer.start(stub);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // a later start: the first one showed the new-feature screen
        app.getSharedPreferences("main", 0).edit().putBoolean("firstrun" + DeviceInfo.getPlatformId(), false).commit();
    }

    @After
    public void stopStandIns() throws Exception {
        // the splash's config load ends on this stand-in, not on the next test's
        final boolean[] loaded = new boolean[1];
        // Only onConfigLoaded matters here: it sets the flag that the wait below polls, so the
        // stub is not stopped while the load is still going.
        ConfigCenter.getInstance().addConfigListener(new ConfigCenter.ConfigListener() {
            public void onRequestStart() {
            }

            public void onLocalConfigLoaded(boolean result) {
            }

            public void onCacheConfigLoaded(boolean result) {
            }

            public void onConfigChanged(boolean result) {
            }

            public void onImageConfigUpdated(boolean result) {
            }

            public void onConfigApplied() {
            }

            public void onConfigLoaded(boolean result) {
                loaded[0] = true;
            }
        });
        StartTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0];
            }
        });
        // the start's home config (this stand-in's addresses), code table update (on this quote
        // stand-in) and the caches' databases (of this app) are left to later tests to make anew
        DbCache.close();
        CommonCache.onTerminate();
        // Clears the static field named instance on each class by reflection, so nothing this test
        // stored there is seen by the next test.
        for (Class<?> kept : new Class<?>[]{HomeConfigManager.class, StockDataBaseHelper.class}) {
            Field instance = kept.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        stub.stop();
        quotes.stop();
    }

    @Test
    public void theLauncherGoesFromTheSplashToTheHomeTabsAndInAppUrlsOpenTheirScreen() throws Exception {
        assertTrue(app instanceof EMApplication);
        // the app's creation preloads the quote protocols: each is set up, registered for its pushes
        assertTrue(StartTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait holds until ProtocolFactory returns a protocol for every one of the
                // nine ids, each cast to short as get takes; any single missing one keeps it
                // waiting.
                for (int protocol : new int[]{5068, 5028, 5056, 5512, 5501, 5516, 5059, 5012, 5514}) {
                    if (ProtocolFactory.get((short) protocol) == null) {
                        return false;
                    }
                }
                return true;
            }
        }));
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, so the tab bar is built and
        // btn1 starts out selected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.btn1).isSelected());
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.tab_main_content));
        // each tab shows its own module's fragment
        Set<Fragment> shown = new HashSet<>();
        // btn1 comes last so the loop ends back on the first tab; each click adds the visible
        // fragment in tab_main_content to the set, so a size of five shows that no two tabs share
        // one.
        for (int tab : new int[]{R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn6, R.id.btn1}) {
            home.findViewById(tab).performClick();
            // Idling the main looper lets any posted fragment transaction run before selection and
            // visibility are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.findViewById(tab).isSelected());
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.tab_main_content && fragment.isVisible()) {
                    shown.add(fragment);
                }
            }
        }
        assertEquals(5, shown.size());

        // the router: a home page link opens the home screen with the link to hand on
        assertTrue(CustomURL.handle("dfcft://homepage/hq"));
        Intent opened = nextStarted();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // The URL reaches HomeActivity unchanged, in the CONTEXT_KEY_INVOKE_URL extra.
        assertEquals("dfcft://homepage/hq", opened.getStringExtra("CONTEXT_KEY_INVOKE_URL"));
        // a link the app doesn't know is not handled
        assertFalse(CustomURL.handle("dfcft://nosuchpage/here"));
    }

    @Test
    public void theStandInsStartupAdIsShownFromTheThirdStartWithItsCountdownAndSkip() throws Exception {
        // the first start fetches the ad config, the second the ad's image
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        // The wait holds until AdTracker keeps an app_startup response, before the second launch.
        assertTrue(StartTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return AdTracker.getAdResponse("app_startup", 1) != null;
            }
        }));
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        // The ad image is expected as the only file under files/splash/0; a name still ending in
        // .part is not accepted, so the wait holds until one finished file is there.
        final File kept = new File(app.getFilesDir(), "splash/0");
        assertTrue(StartTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                String[] names = kept.list();
                return names != null && names.length == 1 && !names[0].endsWith(".part");
            }
        }));

        // Unlike in launch, this third splash is kept so its ad layout and skip button can be
        // read.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(StartTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return splash.findViewById(R.id.adv_layout).getVisibility() == View.VISIBLE;
            }
        }));
        final Button skip = (Button) splash.findViewById(R.id.btn_skip);
        assertTrue(StartTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the label "跳过 2" shows the countdown ticks while the splash stays on
                // screen.
                return skip.getText().toString().equals("跳过 2");
            }
        }));
        // Nothing has been started before the skip, so the ad alone holds the splash.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The click is what starts HomeActivity, which nextStarted then picks up.
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Starts the app from its launcher; the activity the splash goes on to. */
    private Intent launch() throws InterruptedException {
        // The built controller is dropped; only the intent that the splash goes on to start is
        // returned.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return nextStarted();
    }

    /** Runs the main looper until the app starts an activity (at most 10 s). */
    private Intent nextStarted() throws InterruptedException {
        // Up to 500 rounds of 20 ms looper idling and 10 ms sleep; if nothing starts, an
        // AssertionError fails the test instead of returning null.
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
