package com.elveza.emlive.live;

import android.app.Activity;

import com.elveza.account.AccountManager;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.emlive.sdk.account.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** How a room takes the app's user: signed in once per user, a guest when signed out. */
public class LiveSignInTest extends LiveTestSupport {

    @Test
    public void theSameUserKeepsTheLiveSignInAndASignedOutUserIsAGuest() throws Exception {
        signIn("9011", "ctoken-live-11");
        Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        Account account = AccountSession.getAccount();
        room.finish();

        Activity again = openChannel(101, "live");
        assertTrue(awaitText(again, "财经主播老王"));
        assertSame(account, AccountSession.getAccount());
        again.finish();

        AccountManager.setLoginFlag(false);
        Activity guest = openChannel(101, "live");
        assertTrue(awaitText(guest, "财经主播老王"));
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void tokensThatTheLiveServerRefusesLeaveAGuest() throws Exception {
        signIn("9012", "ctoken-live-12");
        AccountManager.currentUser.setUToken("not-the-token");
        Activity room = openChannel(101, "live");
        assertTrue(await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(awaitText(room, "财经主播老王"));
        assertFalse(AccountSession.isLoggedIn());
    }
}
