/*
 * Follows the trade login link from a logged-out state through the trade entry activity to the
 * login screen. Each activity is built from the intent the step before it started. TradeModule is
 * registered on the router, after AppContext and SkinManager are set up, before CustomURL.handle
 * runs.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeLoginActivity;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.service.trade.common.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import skin.lib.SkinManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The trade login link opens the trade entry, which opens the login screen with the account it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeLinkTest {

    @Before
    public void start() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new TradeModule());
    }

    @Test
    public void theLoginLinkOpensTheLoginScreenWithItsAccount() {
        // Everything is logged out first, so the link has to go through the login path.
        UserInfo.getInstance().loginOutAllFunc();
        CustomURL.handle("dfcft://tradelogin?funcid=540012345678");
        // handle starts the entry from the application context, so the intent is read from the
        // application's shadow rather than from an activity.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TradeAEntryActivity.class.getName(), entry.getComponent().getClassName());
        TradeAEntryActivity entryActivity = Robolectric.buildActivity(TradeAEntryActivity.class, entry).setup().get();
        // Setting up the entry starts the login, and next returns that intent.
        Intent started = TradeTestSupport.next(entryActivity);
        assertNotNull(started);
        assertEquals(TradeLoginActivity.class.getName(), started.getComponent().getClassName());

        TradeLoginActivity login = Robolectric.buildActivity(TradeLoginActivity.class, started).setup().get();
        EditText account = (EditText) login.findViewById(R.id.account_tv);
        // The funcid value from the link must end up in the account field.
        assertEquals("540012345678", account.getText().toString());
    }
}
