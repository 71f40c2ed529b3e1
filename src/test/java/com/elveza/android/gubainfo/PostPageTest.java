/*
 * Opens a post by tapping the first row of bar 300059's list, then checks the post page and its
 * reply dialog against the stub server while signed in as 1002. openFirstPost builds a new list
 * host and a new GubaContentActivity on each call, so a second call loads the post and its replies
 * from the server again. replies counts the children of the reply container. The reply tests drive
 * ReplyDialogActivity, which the post page starts for a result.
 */
package com.elveza.android.gubainfo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.account.LoginActivity;
import com.elveza.android.account.module.AccountModule;
import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubainfo.activity.ReplyDialogActivity;
import com.elveza.android.gubainfo.fragment.GubaPostListViewFragment;
import com.elveza.android.gubainfo.list.GListView;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post opened from its bar's list, with its replies, and a reply written on its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostPageTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
        // The user is signed in so that the reply dialog accepts writing without asking for a
        // login.
        GubaTestSupport.signIn("1002", "价值投资老王");
    }

    @After
    public void stop() {
        // The login flag is static state, so it is cleared here to keep it from leaking into other
        // tests.
        AccountManager.setLoginFlag(false);
        stub.stop();
    }

    /** Opens the first post of the bar's newest-reply list by tapping it; its page. */
    private GubaContentActivity openFirstPost() throws Exception {
        GubaPostListViewFragment list = new GubaPostListViewFragment();
        Bundle args = new Bundle();
        args.putString("code", "300059");
        args.putInt("sorttype", 1);
        list.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        final GListView rows = (GListView) list.getView().findViewById(R.id.listview);
        assertTrue(GubaTestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 9));
        // Confirms the tapped row is post 5003 before the post page is opened.
        assertEquals("5003", ((PostArticle) rows.getAdapter().getItem(0)).getPost_id());
        shadowOf(rows).performItemClick(0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GubaContentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GubaContentActivity.class, intent).setup().get();
    }

    private static int replies(FragmentActivity page) {
        LinearLayout list = (LinearLayout) page.findViewById(R.id.ll_reply_list);
        // Returns -1 when the reply container is absent, which keeps it apart from a loaded post
        // with no replies.
        return list == null ? -1 : list.getChildCount();
    }

    @Test
    public void aTappedPostOpensWithItsAuthorAndReplies() throws Exception {
        final GubaContentActivity page = openFirstPost();
        final TextView name = (TextView) page.findViewById(R.id.txt_name);
        // The page is ready once the author's name is filled and the post's two replies are shown.
        assertTrue(GubaTestSupport.await(() -> name.getText().length() > 0 && replies(page) == 2));
    }

    @Test
    public void aReplyIsRefusedEmptyAndOtherwiseKeptUnderThePost() throws Exception {
        final GubaContentActivity page = openFirstPost();
        assertTrue(GubaTestSupport.await(() -> replies(page) == 2));
        page.findViewById(R.id.ll_reply).performClick();
        // The reply box is started for a result, so its intent is taken from
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ReplyDialogActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReplyDialogActivity> dialog = Robolectric.buildActivity(ReplyDialogActivity.class, intent).setup();

        // Publishing with an empty comment shows the reminder toast and leaves the dialog open.
        dialog.get().findViewById(R.id.btn_publish).performClick();
        assertEquals(page.getString(R.string.ac_replydialog_reply_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.get().isFinishing());

        ((TextView) dialog.get().findViewById(R.id.et_comment)).setText("景气度还在上行");
        dialog.get().findViewById(R.id.btn_publish).performClick();
        // A comment with text is sent, and the dialog finishes once the send has completed.
        assertTrue(GubaTestSupport.await(() -> dialog.get().isFinishing()));

        // Opening the post again loads it from the server, so a third reply shows that the sent
        // one was kept.
        final GubaContentActivity again = openFirstPost();
        assertTrue(GubaTestSupport.await(() -> replies(again) == 3));
    }

    @Test
    public void loggingInFromTheForwardBoxLeavesTheReplyUnsent() throws Exception {
        // AccountModule is registered with the router so that the login prompt can lead to the
        // account screens.
        ModuleRouter.register(new AccountModule());
        final GubaContentActivity page = openFirstPost();
        page.findViewById(R.id.ll_reply).performClick();
        ReplyDialogActivity dialog = Robolectric.buildActivity(ReplyDialogActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) dialog.findViewById(R.id.et_comment)).setText("还没写完");
        // Logging out before checking cb_reply makes checking it bring up the login dialog.
        AccountManager.setLoginFlag(false);
        ((CompoundButton) dialog.findViewById(R.id.cb_reply)).setChecked(true);
        Dialog login = ShadowDialog.getLatestDialog();
        ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog's positive button.
        shadowOf(Looper.getMainLooper()).idle();
        AccountManager.setLoginFlag(true);
        // Login is treated as done: the flag is set back to true and the dialog receives RESULT_OK
        // from LoginActivity.
        shadowOf(dialog).receiveResult(new Intent(dialog, LoginActivity.class), Activity.RESULT_OK, null);
        // No new dialog has appeared, and the reply box is still open, so the half-written reply
        // was not sent.
        assertEquals(login, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isFinishing());
    }
}
