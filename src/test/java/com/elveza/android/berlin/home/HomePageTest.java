/*
 * Checks the home page's module list and views, built from the home config the stub server serves.
 * Before each test, loadTheHomeConfig loads the config, waits for its plates, and then rebuilds
 * the modules. keys() and the page therefore both see that config. openHomePage hosts
 * HomeFragmentOld in a bare FragmentActivity. closeHomePage takes that activity down after each
 * test, so the page stops taking later events.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.fragment.HomeFragmentOld;
import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.provider.HomeModule;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.config.HomeConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home page's modules come from the home config, each shows, and a tap opens its target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomePageTest extends HomeStubTest {

    /**
     * Set by openHomePage only.
     */
    private HomeFragmentOld page;
    /**
     * Stays null in tests that never open the page, which closeHomePage checks.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void loadTheHomeConfig() throws Exception {
        HomeConfigManager.load();
        // The modules must be rebuilt only after the plates have arrived; otherwise they would be
        // built from an empty plate list.
        assertTrue(HomeTestSupport.await(() -> !HomeConfigManager.getInstance().getPlateDataList().isEmpty()));
        // Rebuilds the list that keys() reads and the page shows.
        HomeModuleManager.getInstance().reloadModules();
    }

    /** The page listens on the app's event bus: left open, it took later tests' answers (a startup ad's image). */
    @After
    public void closeHomePage() {
        if (host != null) {
            // The controller's calls follow the lifecycle order down to destroy.
            host.pause().stop().destroy();
        }
    }

    private View openHomePage() throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        page = new HomeFragmentOld();
        // commitNow attaches the fragment at once, so its view exists when the method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Runs work the page posted while starting, such as its first layout of modules.
        HomeTestSupport.idle();
        return page.getView();
    }

    private static List<String> keys() {
        // The keys come in the module manager's order, which the first test checks.
        List<String> keys = new ArrayList<>();
        for (HomeModuleData data : HomeModuleManager.getInstance().getModules()) {
            keys.add(data.getKey());
        }
        return keys;
    }

    @Test
    public void theModulesAreTheConfigsInPlateOrderWithTheFixedOnes() {
        List<String> keys = keys();
        // banner and the icons have no plate (the marquee is taken out of its own): they come
        // before the plates' modules; the bottom ad comes after them all
        assertEquals("banner", keys.get(0));
        // The marquee must come before indextextlink.
        assertTrue(keys.indexOf("marquee") < keys.indexOf("indextextlink"));
        assertEquals("bottom_ad", keys.get(keys.size() - 1));
        for (String key : new String[]{"marquee", "index", "indextextlink", "hotjiepan", "datacentre", "activityArea",
                "shipandasai", "hotguyou", "help", "trade"}) {
            assertTrue(key + " in " + keys, keys.contains(key));
        }
        // plate 2 comes before plate 3
        assertTrue(keys.indexOf("hotjiepan") < keys.indexOf("help"));
    }

    @Test
    public void eachModuleShowsAndATapOpensItsTarget() throws Exception {
        View root = openHomePage();
        ViewGroup plate = (ViewGroup) root.findViewById(R.id.home_plate);
        List<String> shown = new ArrayList<>();
        // viewsOf walks the whole tree, so modules nested in other views count too. Each is
        // recorded by its simple class name.
        for (HomeModule module : HomeTestSupport.viewsOf(plate, HomeModule.class)) {
            shown.add(module.getClass().getSimpleName());
        }
        for (String module : new String[]{"BannerAdModule", "AnalyticModule", "DataCenterModule", "ActivityAreaModule",
                "HelpModule", "TradeModule", "MarqueeModule"}) {
            assertTrue(module + " in " + shown, shown.contains(module));
        }
        // Texts from the config's plates must each be on a shown view under the plate.
        for (String text : new String[]{"热门解盘", "午评：指数震荡走高，科技股领涨", "活动专区", "模拟炒股大赛", "实盘大赛",
                "A股交易", "如何开户"}) {
            assertNotNull(text, HomeTestSupport.findText(plate, text));
        }

        // the ads of the home page come from the ad service
        assertTrue(HomeTestSupport.await(() -> HomeTestSupport.findText(plate, "今日涨停复盘") != null));

        // "如何开户" is a help entry; the page it opens is checked below.
        MeTest.tap(plate, "如何开户");
        Intent opened = HomeTestSupport.nextStarted();
        assertEquals(WebH5Activity.class.getName(), opened.getComponent().getClassName());
        // The address is the one the config gives this entry.
        assertEquals("https://h5.quotes.example/help/kaihu", opened.getStringExtra("url"));
    }

    @Test
    public void theForumFriendsModuleShowsTheRecommendedUsers() throws Exception {
        View root = openHomePage();
        // The recommended user's name arrives from the server after the page opens, so it is
        // polled for up to 5 seconds.
        assertTrue(HomeTestSupport.await(() -> HomeTestSupport.findText(root, "股海老兵") != null));
    }
}
