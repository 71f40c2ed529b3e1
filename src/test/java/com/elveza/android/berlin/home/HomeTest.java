/*
 * Starts HomeActivity under Robolectric and checks which tab fragment shows in tab_main_content as
 * the tab buttons are clicked. It also checks how the dfcft links and the back key move between
 * tabs, and the update and notification dialogs shown at start. shown() scans the fragment manager
 * and fails if two tab fragments are visible at once. dialogTexts() collects the texts of dialogs
 * still showing. The update test lowers the installed versionCode to get an offer, then raises it
 * to the app's own. In finally it restores both the version and the notification setting.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.fragment.MeFragment;
import com.elveza.android.news.fragment.NewsHomeFragment;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteHomeFragment;
import com.elveza.android.thirdmarket.fragment.NewThirdMarketHomeFragment;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tabs, the back key and the start's update and notification dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTest extends HomeStubTest {

    /**
     * Kept so a later intent can be delivered to the same activity with newIntent.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity open() throws InterruptedException {
        // Runs start-up work the activity posted, such as showing its first tab.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeTestSupport.idle();
        return controller.get();
    }

    private static Fragment shown(HomeActivity home) {
        Fragment shown = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container that are added and not hidden count. Tabs are
            // hidden when left, not removed, and null entries are skipped.
            if (fragment != null && fragment.getId() == R.id.tab_main_content && fragment.isAdded() && !fragment.isHidden()) {
                // Fails as soon as a second visible tab fragment is found.
                assertTrue("one tab shown", shown == null);
                shown = fragment;
            }
        }
        // Null when no tab fragment is visible.
        return shown;
    }

    /** The texts of the dialogs that show. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow records every dialog ever shown, so dismissed ones are filtered out here.
            if (dialog.isShowing()) {
                for (TextView view : HomeTestSupport.viewsOf(dialog.getWindow().getDecorView(), TextView.class)) {
                    texts.add(view.getText().toString());
                }
            }
        }
        return texts;
    }

    @Test
    public void theTabsShowTheirModulesFragmentsAndKeepThem() throws Exception {
        HomeActivity home = open();
        assertTrue(shown(home) instanceof NewThirdMarketHomeFragment);
        Fragment first = shown(home);
        // btnN selects tabButtons[N-1]: btn1 maps to 0, btn2 to 1, and the self-stock btn3 to 2.
        assertTrue(home.tabButtons[0].isSelected());

        home.findViewById(R.id.btn2).performClick();
        assertTrue(shown(home) instanceof NewsHomeFragment);
        assertTrue(home.tabButtons[1].isSelected());
        assertFalse(home.tabButtons[0].isSelected());
        home.findViewById(R.id.btn4).performClick();
        assertTrue(shown(home) instanceof QuoteHomeFragment);
        home.findViewById(R.id.btn6).performClick();
        assertTrue(shown(home) instanceof MeFragment);
        home.findViewById(R.id.btn3).performClick();
        Fragment selfStocks = shown(home);
        // Only a different fragment passes, not the first tab's.
        assertNotSame(first, selfStocks);

        // back to the first tab: the same fragment again, not a new one
        home.findViewById(R.id.btn1).performClick();
        // The same instances come back, so tabs are kept while hidden and not recreated.
        assertSame(first, shown(home));
        home.findViewById(R.id.btn3).performClick();
        assertSame(selfStocks, shown(home));
    }

    @Test
    public void theHomeAddressBringsBackTheHomeTab() throws Exception {
        HomeActivity home = open();
        home.findViewById(R.id.btn2).performClick();
        // The link starts a fresh HomeActivity intent instead of acting on the open one.
        CustomURL.handle("dfcft://home");
        Intent again = HomeTestSupport.nextStarted();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        // Delivering that intent to the open activity must bring back tab 0.
        controller.newIntent(again).resume();
        assertTrue(home.tabButtons[0].isSelected());
        assertTrue(shown(home) instanceof NewThirdMarketHomeFragment);
    }

    @Test
    public void aSelfStockAddressInTheIntentOpensTheSelfStockTabEvenWithAnUnreadableCode() throws Exception {
        // "abc" is not a stock code; the tab must still open, and the activity must not close.
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dfcft://app/selfstock?selfcode=abc"))).setup();
        HomeActivity home = controller.get();
        assertFalse(home.isFinishing());
        assertTrue(home.tabButtons[2].isSelected());
    }

    @Test
    public void backGoesToTheFirstTabThenTwiceExits() throws Exception {
        HomeActivity home = open();
        home.findViewById(R.id.btn2).performClick();
        // One event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back from a tab other than the first returns to tab 0 without exiting.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.tabButtons[0].isSelected());
        assertFalse(home.isFinishing());

        // The second press is only a warning toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(home.isFinishing());
        // The third press, right after the toast, finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndNotificationsOffAreReminded() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Turned off so the start shows the "系统提示" reminder.
        shadowOf(notifications).setNotificationsEnabled(false);
        // A last remind time of 0 keeps the 30-day window from suppressing that reminder.
        PrefsUtil.putLong("last_remind_time", 0L);
        // the stand-in's latest version is the app's own: an install one version older is offered it
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // 7090000 is below the 8000000 that HomeTestSupport.start sets as the app's version, so
        // the update is offered.
        installed.versionCode = 7090000;
        try {
            open();
            // The dialog texts go into the failure message, showing what appeared instead.
            assertTrue(dialogTexts().toString(), HomeTestSupport.await(() -> dialogTexts().contains("发现新版本 8.0.0")));
            assertTrue(dialogTexts().contains("系统提示"));

            // 立即升级, on a device with its storage card in: the offered package downloads, its
            // digest checks, and its install opens
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // The storage stats give the download free blocks to check against.
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
            // Only the update dialog's positive button is clicked; the reminder dialog is left
            // alone.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof android.app.AlertDialog && HomeTestSupport.viewsOf(dialog.getWindow().getDecorView(), TextView.class)
                        .stream().anyMatch(v -> "发现新版本 8.0.0".equals(v.getText().toString()))) {
                    ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
            Application app = RuntimeEnvironment.getApplication();
            // A one-slot array lets the lambda keep the intent it found across polls.
            Intent[] install = new Intent[1];
            assertTrue(HomeTestSupport.await(() -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                // Started activities are consumed as they are read, so any that are not
                // ACTION_VIEW are passed over while the last view intent is kept.
                install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
                return install[0] != null;
            }));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The downloaded package on disk is 65536 bytes long.
            assertEquals(65536, new java.io.File(install[0].getData().getPath()).length());

            // reminded once: not again within 30 days; the latest version is not offered
            ShadowDialog.reset();
            // Equal to the latest version, so no update is offered.
            installed.versionCode = 8000000;
            open();
            // the answer without an upgrade drops the kept one
            assertTrue(HomeTestSupport.await(() -> "".equals(PrefsUtil.getString("update_info", ""))));
            // No dialogs at all: neither an offer nor a second reminder within 30 days.
            assertEquals(new ArrayList<String>(), dialogTexts());
        } finally {
            // Restored even on failure, back to the version start() sets, and with notifications
            // on again.
            installed.versionCode = 8000000;
            shadowOf(notifications).setNotificationsEnabled(true);
        }
    }
}
