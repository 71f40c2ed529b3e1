/*
 * Runs the trade login fragment inside a bare FragmentActivity, with a stub server started before
 * each test and stopped after it. The first test tries a wrong password and then the right one on
 * the same page, so the refused attempt has to leave the page usable. A successful login is seen
 * as the activity finishing with RESULT_OK while UserInfo reports a usable user. The second test
 * only switches to phone login and checks the SMS code control, without sending anything to the
 * server.
 */
package com.elveza.android.trade;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elveza.android.trade.fragment.TradeLoginFragment;
import com.elveza.service.trade.common.UserInfo;

import org.junit.After;
import org.junit.Before;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade login page: a wrong password is refused with the server's reason, the right one logs
 * the account in and the page ends with its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeLoginFragmentTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, and the @After method stops it even when the test fails.
        stub = TradeTestSupport.startStub();
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TradeLoginFragment login = new TradeLoginFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, login).commitNow();
        EditText account = (EditText) login.getView().findViewById(R.id.account_tv);
        final EditText password = (EditText) login.getView().findViewById(R.id.password_tv);
        account.setText("540012345678");
        password.setText("000000");
        // The login request is answered asynchronously, and the refusal shows in a dialog.
        login.getView().findViewById(R.id.trade_login_btn).performClick();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for a showing dialog whose text holds the server's wrong-password message.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && shownText().contains("交易密码错误");
            }
        }));
        // A refused login must leave no usable user.
        assertFalse(UserInfo.getInstance().isUserAvailable());

        // Same page and same account; only the password changes.
        password.setText("123456");
        login.getView().findViewById(R.id.trade_login_btn).performClick();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page finishes its activity once the login succeeds, which is the signal
                // waited for here.
                return activity.isFinishing();
            }
        }));
        assertTrue(UserInfo.getInstance().isUserAvailable());
        // The result set before finishing must be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMobileNumberStartingWith19MayAskForTheSmsCode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TradeLoginFragment login = new TradeLoginFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, login).commitNow();
        // Switching to phone login brings the phone field and the SMS code control into use.
        login.getView().findViewById(R.id.switch_login_by_phone_or_account_tv).performClick();
        ((EditText) login.getView().findViewById(R.id.phone_et)).setText("19912345678");
        // With an 11-digit number starting with 19 entered, the SMS code control must be enabled.
        assertTrue(login.getView().findViewById(R.id.send_sms_vercode_view).isEnabled());
    }

    private static String shownText() {
        // Collects all text in the latest dialog's window; there must be a dialog, which the
        // caller checks before calling.
        android.view.View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return TradeTestSupport.texts(content);
    }
}
