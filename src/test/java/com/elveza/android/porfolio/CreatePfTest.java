/*
 * Tests the portfolio creation screen, reached through the createzuhe deep link, against a stub
 * server with the test user signed in. askName drives the naming dialog: it taps the create entry,
 * fills the field, confirms and runs the main looper. Each case then checks the toast it leaves.
 * The signed-out tests sign out first, deliver a login result by hand, and check what the screen
 * shows next. Teardown signs out before stopping the stub, so no test leaves a user signed in.
 */
package com.elveza.android.porfolio;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.CreatePfFragment;
import com.elveza.android.util.CustomURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Creating a portfolio from dfcft://createzuhe; an empty or a taken name is refused with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreatePfTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        // The stub is started before signing in, since the support's start returns the server the
        // tests use.
        stub = PortfolioTestSupport.start();
        PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
    }

    @After
    public void stop() {
        PortfolioTestSupport.signOut();
        stub.stop();
    }

    /**
     * Idling after the confirm tap shows only what the screen does at once, such as the empty-name
     * toast. Server replies still need await in the caller.
     */
    private AlertDialog askName(PfFrameActivity activity, String name) {
        PortfolioTestSupport.findText(activity.getWindow().getDecorView(), "创建模拟组合").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) PortfolioTestSupport.viewOf(dialog.findViewById(android.R.id.content), EditText.class)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aNewNameCreatesThePortfolioAndAnEmptyOrTakenNameIsRefused() throws Exception {
        // The deep link only starts an activity; follow builds the started PfFrameActivity.
        CustomURL.handle("dfcft://createzuhe");
        PfFrameActivity activity = PortfolioTestSupport.follow(PfFrameActivity.class);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof CreatePfFragment);

        // A whitespace-only name is refused without a server round trip, so the toast is checked
        // right away with no await.
        askName(activity, "  ");
        assertEquals("组合名称不能为空", ShadowToast.getTextOfLatestToast());

        // A taken name is refused only after the server answers, hence the await.
        askName(activity, "稳健成长");
        assertTrue(PortfolioTestSupport.await(() -> "组合名称已存在".equals(ShadowToast.getTextOfLatestToast())));

        askName(activity, "新能源精选");
        assertTrue(PortfolioTestSupport.await(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful creation starts the list screen, which is followed here.
        PfFrameActivity list = PortfolioTestSupport.follow(PfFrameActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.lv_pf);
        // Waits for four rows, the list the stub returns once the new portfolio exists.
        assertTrue(PortfolioTestSupport.await(() -> PortfolioTestSupport.rows(rows) == 4));
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // getItemAtPosition counts header views, so positions are shifted past the headers to
            // read data rows 0 to 3.
            names.add(((com.elveza.service.portfolio.bean.RPfDetailInfo) rows.getItemAtPosition(i + rows.getHeaderViewsCount())).getZhuheName());
        }
        // The collected names are the failure message, so a failure shows the list that came back.
        assertTrue(names.toString(), names.contains("新能源精选"));
    }

    @Test
    public void signedOutTheSignInComesFirstAndThenTheName() throws Exception {
        // Undoes the sign-in from setup; stop signs out again, which this test must tolerate.
        PortfolioTestSupport.signOut();
        CustomURL.handle("dfcft://createzuhe");
        PfFrameActivity activity = PortfolioTestSupport.follow(PfFrameActivity.class);
        PortfolioTestSupport.findText(activity.getWindow().getDecorView(), "创建模拟组合").performClick();
        // getNextStartedActivity takes the login intent off the queue, so a later follow or peek
        // does not see it.
        android.content.Intent login = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.elveza.android.account.LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user is signed in before the result is delivered, so the activity handles RESULT_OK
        // with a signed-in account.
        PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name dialog appears from the login result alone, without another tap.
        assertTrue(dialog.isShowing());
        ((EditText) PortfolioTestSupport.viewOf(dialog.findViewById(android.R.id.content), EditText.class)).setText("登录后新建");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PortfolioTestSupport.await(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void signedOutAUserWithoutRealNameIsAskedToVerifyBeforeARealPortfolio() throws Exception {
        PortfolioTestSupport.signOut();
        // Both settings are changed for this test only, and the finally block puts them back so
        // later tests see the defaults.
        com.elveza.config.PortfolioConfig.userRealNameVerify.update(1);
        com.elveza.account.AccountManager.currentUser.setNonRealNameUser(true);
        try {
            CustomURL.handle("dfcft://createzuhe");
            PfFrameActivity activity = PortfolioTestSupport.follow(PfFrameActivity.class);
            PortfolioTestSupport.findText(activity.getWindow().getDecorView(), "创建实盘组合").performClick();
            android.content.Intent login = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
            org.robolectric.Shadows.shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, null);
            // After login, the latest dialog must contain the real-name verification text.
            assertNotNull(PortfolioTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "实名认证"));
        } finally {
            com.elveza.config.PortfolioConfig.userRealNameVerify.update(0);
            com.elveza.account.AccountManager.currentUser.setNonRealNameUser(false);
        }
    }
}
