/*
 * Robolectric tests that drive the "me" page, both from the home screen's tab and as MeActivity on
 * its own, while signed out and while signed in. tap climbs from the view that shows a text to the
 * nearest ancestor with a click listener. signIn fills and submits the login form and returns the
 * login screen's result intent. The first test hands that intent back to the home activity with
 * receiveResult, so the page then starts the address it held back. Both tests rely on the shared
 * sign-in state of AccountManager and LoginManager, and each HomeTestSupport.nextStarted call
 * takes the next started intent in order.
 */
package com.elveza.android.berlin.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elveza.account.AccountManager;
import com.elveza.android.account.LoginActivity;
import com.elveza.android.account.activity.AccountManagerActivity;
import com.elveza.android.activity.settingactivity.SystemSettingActivityNew;
import com.elveza.android.berlin.MeUserTitle;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.activity.MeActivity;
import com.elveza.android.berlin.activity.MyMessageActivity;
import com.elveza.android.ui.titlebar.EMTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" page, signed out and signed in, and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeTest extends HomeStubTest {

    /** Taps the entry that shows the text. */
    static void tap(View root, String text) {
        View found = HomeTestSupport.findText(root, text);
        assertNotNull("no entry " + text, found);
        // The view that shows the text usually has no listener of its own, so the loop climbs
        // parents until it reaches the row that owns the click.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /** Signs in on the sign-in screen; the screen's answer. */
    public static Intent signIn(Intent opened, String name, String password) throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, opened).setup();
        LoginActivity login = controller.get();
        View form = login.findViewById(android.R.id.content);
        // This relies on the form's order: the first EditText takes the name, the second the
        // password, and the first Button submits.
        java.util.List<EditText> fields = HomeTestSupport.viewsOf(form, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        HomeTestSupport.viewsOf(form, Button.class).get(0).performClick();
        // The failure message is the latest toast, so a refused sign-in shows the screen's own
        // error instead of a bare false; await polls until the login screen finishes.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), HomeTestSupport.await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent answer = shadowOf(login).getResultIntent();
        // The result code and intent are read before the controller pauses, stops and destroys the
        // login activity.
        controller.pause().stop().destroy();
        return answer;
    }

    @Test
    public void signedOutTheHeadAsksToSignInAndALoginOnlyEntryOpensAfterSigningIn() throws Exception {
        // Both sign-in holders are cleared, so the head shows the sign-in prompt whatever earlier
        // tests left behind.
        com.elveza.account.LoginManager.getInstance().logout();
        com.elveza.android.berlin.AppSession.exitLoginStatus();
        assertTrue(HomeTestSupport.loadAppConfig());
        // the home screen's "me" tab
        HomeActivity me = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // btn6 switches to the "me" tab, and idle lets the posted work run before the head is
        // read.
        me.findViewById(R.id.btn6).performClick();
        HomeTestSupport.idle();
        MeUserTitle head = (MeUserTitle) me.findViewById(R.id.me_title);
        assertEquals("登录/注册", head.userNameView.getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.account_operation_ll).getVisibility());
        ((EMTitleBar) me.findViewById(R.id.TitleBar)).getRightCtv().performClick();
        // The title bar's right button opens system settings even when signed out.
        assertEquals(SystemSettingActivityNew.class.getName(), HomeTestSupport.nextStarted().getComponent().getClassName());

        tap(me.findViewById(R.id.addlayout), "我的消息");
        Intent login = HomeTestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A login-only entry first opens the login screen and carries the wanted address in
        // EXTRA_URI, to be opened once sign-in succeeds.
        assertEquals("dfcft://mymessage", login.getStringExtra("EXTRA_URI"));

        Intent answer = signIn(login, "demo", "demo123");
        assertTrue(AccountManager.isLogin());
        // Handing the login result back to the home activity makes it start the held address.
        // resolveActivity then checks that this address maps to MyMessageActivity through the
        // package's intent filters.
        shadowOf(me).receiveResult(login, Activity.RESULT_OK, answer);
        Intent messages = HomeTestSupport.nextStarted();
        assertEquals("dfcft://mymessage", messages.getDataString());
        assertEquals(MyMessageActivity.class.getName(),
                me.getPackageManager().resolveActivity(messages, 0).activityInfo.name);
    }

    @Test
    public void signedInTheHeadShowsTheUserAndOpensTheAccountManager() throws Exception {
        MeActivity signedOut = Robolectric.buildActivity(MeActivity.class).setup().get();
        // On a fresh MeActivity, the prompt text in the head opens the login screen, whose started
        // intent goes straight to signIn.
        tap(signedOut.findViewById(R.id.me_title), "登录/注册");
        signIn(HomeTestSupport.nextStarted(), "13800138000", "123456");

        // A second MeActivity is built after signing in, so it sees the signed-in state from
        // creation.
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        HomeTestSupport.idle();
        MeUserTitle head = (MeUserTitle) me.findViewById(R.id.me_title);
        // The user name arrives later than setup, hence the await rather than a direct read.
        assertTrue(HomeTestSupport.await(() -> "股海新人".equals(head.userNameView.getText().toString())));
        assertEquals(View.VISIBLE, me.findViewById(R.id.account_operation_ll).getVisibility());

        head.userNameView.performClick();
        assertEquals(AccountManagerActivity.class.getName(), HomeTestSupport.nextStarted().getComponent().getClassName());

        // signing out from the page: the head asks to sign in again
        me.findViewById(R.id.exit_account).performClick();
        // Signing out asks for confirmation in an AlertDialog, and only its positive button signs
        // out.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        HomeTestSupport.idle();
        assertFalse(AccountManager.isLogin());
        // The same head view updates after signing out, without the activity being rebuilt.
        assertEquals("登录/注册", head.userNameView.getText().toString());
    }
}
