package com.elveza.android.berlin.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.account.LoginManager;
import com.elveza.account.callback.AccountCallback;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.account.response.ResponseHelper;
import com.elveza.android.account.LoginActivity;
import com.elveza.android.account.R;
import com.elveza.android.account.activity.AccountManagerActivity;
import com.elveza.android.account.activity.BindPhoneGuideActivity;
import com.elveza.android.account.activity.ModifyNickNameActivity;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.passport.PassportConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account manager (the signed-in user's details, changing the nickname), the phone binding guide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest extends HomeStubTest {

    /**
     * Set by onEvent when the password sign-in event arrives; it stays null until then, which the
     * await polls for.
     */
    private AccountEvent passwordSignIn;

    /**
     * Receives every AccountEvent while registered, but only type 1010 is kept.
     */
    public void onEvent(AccountEvent event) {
        if (event.getType() == 1010) {
            passwordSignIn = event;
        }
    }

    private static void signIn() throws InterruptedException {
        // Signs in through the login screen with fixed credentials, so the account screens find a
        // signed-in user.
        MeTest.signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "13800138000", "123456");
    }

    @Test
    public void signedOutTheAccountManagerSaysSoAndCloses() throws Exception {
        LoginManager.getInstance().logout();
        // Both the login manager and the app session are cleared, so the screen sees no user from
        // either one.
        AppSession.exitLoginStatus();
        // an activity that finishes in onCreate is not started (Android skips onStart and onResume)
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).create().get();
        assertTrue(screen.isFinishing());
        // Lets the main looper run so that the toast posted while the screen finished is shown
        // before it is read.
        HomeTestSupport.idle();
        assertEquals("账号尚未登录，请先尝试登录账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUsersDetailsShowAndTheNicknameChanges() throws Exception {
        signIn();
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        TextView nickname = (TextView) screen.findViewById(R.id.nick_name_tv);
        assertEquals("股海新人", nickname.getText().toString());
        assertEquals("价值投资学习中", ((TextView) screen.findViewById(R.id.introduction_tv)).getText().toString());

        screen.findViewById(R.id.user_nick_name_r1).performClick();
        // A one-element array lets the lambda store the intent it takes, since a lambda can only
        // capture effectively final locals.
        Intent[] modify = new Intent[1];
        assertTrue(HomeTestSupport.await(() -> (modify[0] = HomeTestSupport.nextStarted()) != null));
        assertEquals(ModifyNickNameActivity.class.getName(), modify[0].getComponent().getClassName());
        assertEquals("股海新人", modify[0].getStringExtra("modifyContent"));

        ModifyNickNameActivity editor = Robolectric.buildActivity(ModifyNickNameActivity.class, modify[0]).setup().get();
        EditText input = (EditText) editor.findViewById(R.id.modify_input);
        TextView sure = ((EMTitleBar) editor.findViewById(R.id.titleBar)).getRightCtv();
        input.setText("");
        sure.performClick();
        assertEquals(editor.getString(R.string.modify_empty_nickname_hint), ShadowToast.getTextOfLatestToast());
        // An empty nickname is refused with a toast, and the editor stays open.
        assertTrue(!editor.isFinishing());

        input.setText("长线投资者");
        sure.performClick();
        assertTrue(HomeTestSupport.await(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is delivered to the manager screen as the system would, using the
        // editor's own starting intent as the request, after which the shown nickname and the
        // stored account nickname both change.
        shadowOf(screen).receiveResult(modify[0], Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("长线投资者", nickname.getText().toString());
        assertEquals("长线投资者", AccountManager.AccountInfo.getNickName());

        // the home tests share one stand-in (HomeTestSupport): the account gets its nickname back
        ModifyNickNameActivity back = Robolectric.buildActivity(ModifyNickNameActivity.class, modify[0]).setup().get();
        ((EMTitleBar) back.findViewById(R.id.titleBar)).getRightCtv().performClick();
        assertTrue(HomeTestSupport.await(back::isFinishing));
    }

    @Test
    public void theBindingGuideOpensThePassportsBindingPage() throws Exception {
        signIn();
        BindPhoneGuideActivity guide = Robolectric.buildActivity(BindPhoneGuideActivity.class).setup().get();
        guide.findViewById(R.id.bind_tv).performClick();
        Intent page = HomeTestSupport.nextStarted();
        assertEquals(WebH5Activity.class.getName(), page.getComponent().getClassName());
        // The url must be the passport config's address for the binding key, and that address must
        // contain the binding path.
        assertEquals(PassportConfigManager.getInstance().getUrlForKey("BindMobile", null), page.getStringExtra("url"));
        assertTrue(page.getStringExtra("url").contains("mobile/bind/bindmobile"));
        // A key the passport config does not know gives null.
        assertNull(PassportConfigManager.getInstance().getUrlForKey("NoSuchPage", null));
    }

    @Test
    public void aRefusedPiSignInSignsInWithTheNicknameWhenNoUserNameIsSaved() throws Exception {
        LoginManager.getInstance().logout();
        // An empty user name with a saved nickname and password is the case where the fallback
        // signs in with the nickname.
        AccountManager.currentUser.setUserName("");
        AccountManager.currentUser.setNickName("股海新人");
        AccountManager.currentUser.setUserPswd("123456");
        // Registered before the login result is handled, so the sign-in event it triggers is not
        // missed.
        EventBus.getDefault().register(this);
        // A type 1009 event whose response carries return code "1" counts as refused, and handling
        // it triggers a password sign-in reported as event 1010.
        ResponseHelper.handleLoginResult(new AccountEvent(1009, 0, "{\"ReturnCode\":\"1\",\"Msg\":\"登录已失效\",\"Data\":{}}", null, false),
                new AccountCallback() {
                    public void success() {
                    }

                    public void fail(String message, String apiContext) {
                    }

                    public void dealNetworkError() {
                    }
                });
        assertTrue(HomeTestSupport.await(() -> passwordSignIn != null));
        EventBus.getDefault().unregister(this);
        // The first sign-in parameter is the saved nickname, which stands in for the empty user
        // name.
        assertEquals("股海新人", ((String[]) passwordSignIn.getParams())[0]);
        PhoneBindChecker.check();
    }
}
