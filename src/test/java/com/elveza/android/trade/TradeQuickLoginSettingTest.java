/*
 * Checks the quick login switch of a logged in account against the stub server. Switching it on
 * must show a dialog: the first text field found in it takes the trade password, and its positive
 * button sends it. The test then waits until the page reports quick login open. Switching it off
 * must close quick login with no wait. find is the depth-first view search used to reach the
 * password field.
 */
package com.elveza.android.trade;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.elveza.android.common.fragment.TradeAloginSettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The quick login switch of the logged in account: turning it on asks the trade password and the
 * trade stand-in opens quick login; turning it off forgets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeQuickLoginSettingTest {

    private StubServer stub;

    @After
    public void stop() {
        // The stub stays null if the test failed before starting it.
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    public void theSwitchOpensAndClosesQuickLogin() throws Exception {
        stub = TradeTestSupport.startStub();
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TradeAloginSettingFragment setting = new TradeAloginSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, setting).commitNow();
        Switch quick = (Switch) setting.getView().findViewById(R.id.alogin_switch);
        assertFalse(quick.isChecked());

        quick.setChecked(true);
        // Checking the switch shows the password dialog; the shadow hands back the dialog shown
        // last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the password is asked", dialog);
        EditText password = find(dialog.getWindow().getDecorView(), EditText.class);
        assertNotNull(password);
        password.setText("123456");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opening waits for the server's answer, hence the polling; the switch must still be on
        // afterwards.
        assertTrue("quick login opened", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting.isQuickLoginOpen();
            }
        }));
        assertTrue(quick.isChecked());

        quick.setChecked(false);
        assertFalse(setting.isQuickLoginOpen());
    }

    /**
     * Returns the view itself when it is of the type, else the first match in a pre-order walk of
     * its children, or null when nothing matches; for a dialog's decor view this gives the first
     * EditText in layout order.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
