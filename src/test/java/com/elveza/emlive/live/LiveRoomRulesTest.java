/*
 * Checks the rules the room's features rest on, each in its own room. A protected room shows a
 * password dialog that stays until the right password is typed. A guest's gift button asks for
 * sign-in and leaves the gift panel hidden. A gift dearer than the balance is refused. A second
 * share reward is answered but adds nothing. The helper child searches views by class, gift name
 * or exact text, so these dialogs and panels can be driven without ids.
 */
package com.elveza.emlive.live;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elveza.emlive.R;
import com.elveza.emlive.live.widget.room.SetPasswordDialog;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.emlive.sdk.gift.model.GiftItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the room's jobs rest on: protected rooms, who may send gifts, what a gift costs. */
public class LiveRoomRulesTest extends LiveTestSupport {

    @Test
    public void aProtectedRoomOpensOnlyWithItsPassword() throws Exception {
        final Activity room = openChannel(104, "live");
        // The dialog fragment tagged "password" must exist and have a view. Its prompt toast is
        // already the latest toast then.
        assertTrue(await(() -> passwordDialog(room) != null && passwordDialog(room).getView() != null));
        final SetPasswordDialog dialog = passwordDialog(room);
        assertEquals("请输入房间密码", ShadowToast.getTextOfLatestToast());

        // A wrong password shows the error toast and keeps the dialog visible.
        typeAndConfirm(dialog, "1234");
        assertTrue(await(() -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isVisible());

        // The right password opens the room: the anchor's name shows and the dialog goes away.
        typeAndConfirm(dialog, "8888");
        assertTrue(awaitText(room, "收评小李"));
        assertTrue(await(() -> !dialog.isVisible()));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeSendingAGift() throws Exception {
        Activity room = openChannel(101, "live");
        assertTrue(awaitText(room, "财经主播老王"));
        // For a guest, the click shows the sign-in dialog instead of the gift panel, which stays
        // GONE.
        room.findViewById(R.id.live_gift_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还未登录，请先登录", dialog.getContentView().getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.gift_view).getVisibility());
    }

    @Test
    public void aGiftDearerThanTheUsersDiamondsIsNotSent() throws Exception {
        signIn("9002", "ctoken-live-2");
        Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        room.findViewById(R.id.live_gift_btn).performClick();
        final ViewGroup gifts = (ViewGroup) room.findViewById(R.id.gift_view);
        assertTrue(await(() -> child(gifts, "火箭") != null));
        // The balance is 200. The rocket is refused with a dialog, and the balance text is still
        // 200 afterwards.
        assertTrue(awaitText(room, "钻石: 200"));
        child(gifts, "火箭").performClick();
        child(gifts, "发送").performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("钻石不足", dialog.getContentView().getText().toString());
        assertTrue(awaitText(room, "钻石: 200"));
    }

    @Test
    public void onlyTheFirstShareOfAChannelEarnsDiamonds() throws Exception {
        signIn("9003", "ctoken-live-3");
        // Rewards counts StatisticsEvents on the default bus. The second share shows nothing, so
        // its answer has to be awaited through this count.
        final Rewards rewards = new Rewards();
        de.greenrobot.event.EventBus.getDefault().register(rewards);
        Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        assertTrue(awaitText(room, "财经主播老王"));
        room.findViewById(R.id.live_share_btn).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "分享成功，获得10钻石".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString())));
        // 200 diamonds plus the 10 reward gives 210.
        assertEquals(210, com.elveza.emlive.sdk.user.UserSession.getUser().getCoin());

        ShadowDialog.getLatestDialog().dismiss();
        // Resetting clears the latest dialog, so the null check below proves the second share
        // showed none.
        ShadowDialog.reset();
        room.findViewById(R.id.live_share_btn).performClick();
        // Unregisters only after both answers have arrived, so no later event changes the count.
        assertTrue(await(() -> rewards.answers == 2));
        de.greenrobot.event.EventBus.getDefault().unregister(rewards);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(210, com.elveza.emlive.sdk.user.UserSession.getUser().getCoin());
    }

    /** Counts the share reward answers. */
    public static class Rewards {
        /**
         * The number of StatisticsEvents delivered while registered.
         */
        int answers;

        /**
         * greenrobot EventBus delivers posted events to methods named onEvent whose parameter type
         * matches.
         */
        public void onEvent(com.elveza.emlive.sdk.statistics.StatisticsEvent event) {
            answers++;
        }
    }

    private static SetPasswordDialog passwordDialog(Activity room) {
        return (SetPasswordDialog) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("password");
    }

    private static void typeAndConfirm(SetPasswordDialog dialog, String password) {
        ((EditText) child((ViewGroup) dialog.getView(), EditText.class)).setText(password);
        child((ViewGroup) dialog.getView(), "确定").performClick();
    }

    /** The view under root that is of the type, or a gift or text of that name. */
    private static View child(ViewGroup root, Object what) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (what instanceof Class && ((Class<?>) what).isInstance(view)
                    || view.getTag() instanceof GiftItem && ((GiftItem) view.getTag()).getGiftName().equals(what)
                    || view instanceof TextView && ((TextView) view).getText().toString().equals(what)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                View found = child((ViewGroup) view, what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
