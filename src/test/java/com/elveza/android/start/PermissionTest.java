/*
 * Checks level-2 quote permission and the real-name prompt for signed-in users, with a QuoteServer
 * started on the inherited stub for each test. signIn feeds PhoneBindChecker.parseUserInfo a JSON
 * user whose fields are built from the uid, and asserts it was accepted. Teardown restarts the
 * socket manager on its Linux server, signs out, then stops the quote server, so the next test
 * starts signed out with a fresh connection.
 */
package com.elveza.android.start;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.android.activity.settingactivity.DisplaySettingsActivity;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.util.RealNameAuthHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PermissionTest extends StartTestSupport {

    private QuoteServer quotes;

    @Before
    public void start() throws Exception {
        quotes = QuoteServer.start(stub);
    }

    @After
    public void stop() throws Exception {
        // Restarting on LINUX_SERVER alone drops the connection opened by the first test before
        // the quote server it talks to is stopped.
        EmSocketManager.getInstance().restart(new com.elveza.android.sdk.net.socket.protocol.nature.Nature.ServerType[]{EmSocketManager.LINUX_SERVER});
        AccountManager.setLoginFlag(false);
        quotes.stop();
    }

    private static void signIn(String uid, boolean nonRealName) throws Exception {
        // PI and CToken are built from the uid; IsNonRealNameUser is the flag the real-name test
        // flips between calls.
        assertTrue(PhoneBindChecker.parseUserInfo(new JSONObject().put("UID", uid).put("PI", "pi-" + uid)
                .put("CToken", "ct-" + uid).put("IsNonRealNameUser", nonRealName)));
    }

    @Test
    public void aSignedInUsersLevel2PermissionIsTheQuoteServersAnswer() throws Exception {
        // nobody signed in (signing out forgets the last answer): no level-2 permission, and no
        // need of the fee servers
        PermissionManager2.reLogin2();
        AccountManager.setLoginFlag(false);
        assertFalse(PermissionManager2.hasHsPermission());
        assertFalse(PermissionManager2.needUseFeeServer2());

        signIn("1001", false);
        // no answer kept yet for this user: the fee server is tried
        assertTrue(PermissionManager2.needUseFeeServer2());
        // Opening the connection lets the quote server answer; the wait ends once
        // needUseFeeServer2 turns false for this user.
        EmSocketManager.getInstance().openConnection(EmSocketManager.LINUX_SERVER);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return !PermissionManager2.needUseFeeServer2();
            }
        }));
        // the answer is kept: the stand-in grants no paid permission
        assertFalse(PermissionManager2.hasHsPermission());
        assertFalse(PermissionManager2.hasHkPermission());
        assertFalse(PermissionManager2.hasHsPermission3());
    }

    @Test
    public void aUserWithoutRealNameIsAskedToBindBeforeTheTradeFunction() throws Exception {
        signIn("1002", true);
        DisplaySettingsActivity page = Robolectric.setupActivity(DisplaySettingsActivity.class);
        // A one-slot array so the anonymous listener can count how often the function goes on.
        final int[] continued = {0};
        RealNameAuthHelper.SelfEventListener listener = new RealNameAuthHelper.SelfEventListener() {
            @Override
            public void dealSelfEvent() {
                continued[0]++;
            }
        };
        // scene 2: the trade function
        assertTrue(RealNameAuthHelper.beginAuthFlow(page, 2, "请先绑定手机", listener));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先绑定手机", ((TextView) dialog.findViewById(com.elveza.android.base.R.id.message1)).getText().toString());
        // The dialog lists two choices.
        assertEquals(2, dialog.getListView().getAdapter().getCount());

        // back from the bind page still without real name: the function does not go on
        RealNameAuthHelper.handleAuthResult(666, listener);
        assertEquals(0, continued[0]);
        // the passport now knows the user's real name
        signIn("1002", false);
        // Signing in again with the flag false is what lets this second call reach the listener.
        RealNameAuthHelper.handleAuthResult(666, listener);
        assertEquals(1, continued[0]);
        // Now that the user has a real name, beginAuthFlow returns false.
        assertFalse(RealNameAuthHelper.beginAuthFlow(page, 2, "请先绑定手机", listener));
    }
}
