/*
 * Follows a room's sign-in state as it comes from the app's account. A reopened room keeps the
 * same live account for the same user and falls back to guest when the app is signed out. A
 * guest's or uncertified user's chat tap sends an intent to the app. The test starts that screen,
 * starts the login or bind page it asks for, and hands the results back by hand. A refused token
 * shows an expiry toast and leaves a guest.
 */
package com.elveza.emlive.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elveza.account.AccountManager;
import com.elveza.android.account.LoginActivity;
import com.elveza.android.berlin.home.MeTest;
import com.elveza.emlive.R;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.emlive.sdk.account.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a room takes the app's user: signed in once per user, a guest when signed out; a guest signs
 * in, and a user without real name is certified, through the app, which answers the room's requests.
 */
public class LiveSignInTest extends LiveTestSupport {

    @Test
    public void theSameUserKeepsTheLiveSignInAndASignedOutUserIsAGuest() throws Exception {
        signIn("9011", "ctoken-live-11");
        Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        // assertSame below requires the reopened room to reuse this account object, not sign in
        // again.
        Account account = AccountSession.getAccount();
        room.finish();

        Activity again = openChannel(101, "live");
        assertTrue(awaitText(again, "财经主播老王"));
        assertSame(account, AccountSession.getAccount());
        again.finish();

        // With the login flag cleared, the next room opens as a guest.
        AccountManager.setLoginFlag(false);
        Activity guest = openChannel(101, "live");
        assertTrue(awaitText(guest, "财经主播老王"));
        assertFalse(AccountSession.isLoggedIn());
    }

    @Test
    public void aGuestSignsInFromTheRoomOnTheAppsSignInScreenAndThenChatsOneWhoCancelsStaysAGuest() throws Exception {
        Activity room = openChannel(101, "live");
        assertTrue(awaitText(room, "财经主播老王"));
        Intent request = askTheApp(room, "您还未登录，请先登录");
        // The app's answering screen in turn asks for LoginActivity.
        Activity answering = start(request);
        Intent login = asked();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity cancelled = start(login);
        // The cancelled login is finished with no result. Results then pass back by hand: login to
        // answering screen, answering screen to room.
        cancelled.finish();
        returnResult(answering, login, cancelled);
        returnResult(room, request, answering);
        assertFalse(AccountSession.isLoggedIn());

        request = askTheApp(room, "您还未登录，请先登录");
        answering = start(request);
        login = asked();
        // MeTest.signIn supplies the successful login result data for that phone number and
        // password.
        shadowOf(answering).receiveResult(login, Activity.RESULT_OK, MeTest.signIn(login, "13800138000", "123456"));
        returnResult(room, request, answering);
        assertTrue(await(AccountSession::isLoggedIn));
        assertTrue(chatOpens(room));
    }

    @Test
    public void aUserWithoutRealNameBindsThroughTheAppsRealNameFlowAndThenChats() throws Exception {
        signIn("9013", "ctoken-live-13");
        // Marks the app user as not real-name certified, so the chat tap asks for certification.
        AccountManager.currentUser.setNonRealNameUser(true);
        Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        Intent request = askTheApp(room, "请先实名认证");
        Activity answering = start(request);
        // the app's real-name dialog: bind a phone on the passport's page
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first choice of the app's list dialog starts the bind page.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent bindPage = asked();
        // bound there: the passport now knows the user's real name
        AccountManager.currentUser.setNonRealNameUser(false);
        shadowOf(answering).receiveResult(bindPage, Activity.RESULT_OK, null);
        returnResult(room, request, answering);
        assertTrue(chatOpens(room));
    }

    @Test
    public void tokensThatTheLiveServerRefusesLeaveAGuest() throws Exception {
        signIn("9012", "ctoken-live-12");
        // The UToken is no longer the MD5 of the CToken, so the live stub refuses the sign-in.
        AccountManager.currentUser.setUToken("not-the-token");
        Activity room = openChannel(101, "live");
        assertTrue(await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(awaitText(room, "财经主播老王"));
        assertFalse(AccountSession.isLoggedIn());
    }

    /** Taps the chat button and the dialog's button that asks the app (its message given); the request to the app. */
    private static Intent askTheApp(Activity room, String message) {
        // The click shows a dialog whose positive button sends the request to the app.
        room.findViewById(R.id.live_to_chat_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the click posted, so the request has been started before asked reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return asked();
    }

    /** Whether the chat button opens the text field. */
    private static boolean chatOpens(Activity room) {
        room.findViewById(R.id.live_to_chat_btn).performClick();
        // Opening chat focuses its text field, so the focused view under the chat layout must be a
        // shown EditText.
        View field = room.findViewById(R.id.chat_layout).findFocus();
        return field instanceof EditText && field.isShown();
    }
}
