/*
 * Opens trade tab pages with the credit stub running and reads the text they show. The plugin
 * factory's trade tab must be a TradeFragment holding the A-share entry with its login head. The
 * credit home must show that head while logged out, and the credit account after a login and a
 * direct onResume. Its exit button must ask for confirmation, then log the account out and start
 * the credit login for the same account.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.elveza.android.berlin.impl.PluginFactoryImpl;
import com.elveza.android.trade.fragment.TradeAEntryFragment;
import com.elveza.android.trade.fragment.TradeFragment;
import com.elveza.android.trade.fragment.credit.CreditEntryFragment;
import com.elveza.android.trade.fragment.credit.CreditLoginWithoutDFCFActionbarActivity;
import com.elveza.service.trade.common.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade tab's pages: the trade tab of the launcher's plugin factory shows the A-share entry;
 * the credit home shows the login head while no one is logged in, the credit account once its
 * credit state is known, and its exit logs the account out and opens the credit login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeTabTest extends CreditStubTest {

    /**
     * Polls until the joined text of the page's view tree contains the text; texts joins child
     * texts with no separator, so a match may span two adjacent views.
     */
    private static boolean waitForText(final Fragment page, final String text) throws Exception {
        return TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TradeTestSupport.texts(page.getView()).contains(text);
            }
        });
    }

    @Test
    public void theTradeTabShowsTheAShareEntryWithItsLoginHead() throws Exception {
        // Logs everything out first, since a logged in account would change the head shown.
        UserInfo.getInstance().loginOutAllFunc();
        Fragment tab = open(new PluginFactoryImpl().createCallback().getFragment());
        assertTrue(tab instanceof TradeFragment);
        // The entry page is looked up by its tag among the tab's child fragments.
        Fragment entry = tab.getChildFragmentManager().findFragmentByTag("TradeAEntryFragment");
        assertTrue(entry instanceof TradeAEntryFragment);
        assertTrue(waitForText(entry, "登录开户"));
    }

    @Test
    public void theCreditHomeShowsTheLoginHeadThenTheCreditAccountWhoseExitLogsItOut() throws Exception {
        UserInfo.getInstance().loginOutAllFunc();
        CreditEntryFragment home = open(new CreditEntryFragment());
        assertTrue(waitForText(home, "登录开户"));

        assertNull(TradeTestSupport.login("540012345678", "123456"));
        home.onResume(); // back from the login, the page asks for the credit state
        assertTrue(waitForText(home, "张明 540*******78"));
        assertTrue(UserInfo.getInstance().isCurrentUserOpenCredit());

        ArrayList<View> exit = new ArrayList<View>();
        // Collects the views whose text contains the exit label, ignoring case; the first one
        // found is clicked.
        home.getView().findViewsWithText(exit, "退出交易", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = confirm.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Idling the main looper runs the work the confirm button posted before the logout is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserInfo.getInstance().isUserAvailable());
        // next skips started intents without a component, so this is the first real screen the
        // page opened.
        Intent login = TradeTestSupport.next(home.getActivity());
        assertEquals(CreditLoginWithoutDFCFActionbarActivity.class.getName(), login.getComponent().getClassName());
        // The credit login receives the logged out account under the funcid extra.
        assertEquals("540012345678", login.getStringExtra("funcid"));
    }
}
