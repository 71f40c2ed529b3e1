/*
 * Drives the room as a guest and as signed-in users against the stub. Views are located by id, by
 * GiftItem tag through findGift, or by text. Dialogs are found by fragment tag, and chat lines by
 * their message type. The balances shown by the gift panel are traced through each gift and red
 * packet. Server-side effects are read back from the stub's channel info.
 */
package com.elveza.emlive.live;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elveza.emlive.R;
import com.elveza.emlive.live.view.activity.LiveActivity;
import com.elveza.emlive.live.widget.GrabRedPacketDialog;
import com.elveza.emlive.live.widget.PlayLoadingView;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.emlive.sdk.gift.model.GiftItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live room. */
public class LiveRoomTest extends LiveTestSupport {

    @Test
    public void guestJoinsTheChannelAndTheVideoPlays() throws Exception {
        Activity room = openChannel(101, "live");
        assertTrue(room instanceof LiveActivity);
        assertTrue(awaitText(room, "财经主播老王"));
        // The viewer count comes from the stub's channel data.
        assertTrue(awaitText(room, "1280人在看"));
        assertTrue(awaitText(room, "老师早上好"));
        final PlayLoadingView loading = (PlayLoadingView) room.findViewById(R.id.live_loading);
        // The loading view must end GONE once the video plays.
        assertTrue(await(() -> loading.getVisibility() == View.GONE));

        // leaving the room lets go of its like presenter on the event bus
        Fragment play = ((FragmentActivity) room).getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // Reads the play fragment's private heartPresenter field before removing the fragment.
        // After commitNow, that object must no longer be registered on the default bus.
        Object likes = ReflectionHelpers.getField(play, "heartPresenter");
        ((FragmentActivity) room).getSupportFragmentManager().beginTransaction().remove(play).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(likes));
    }

    @Test
    public void signedInUserLikesSendsAGiftAndOpensARedPacket() throws Exception {
        signIn("9001", "ctoken-live-1");
        final Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        assertTrue(awaitText(room, "老师早上好"));

        room.findViewById(R.id.like_button).performClick();
        assertTrue(awaitText(room, "点亮了"));
        // The stub's likeCount must be 3001 to 3099: the regex allows 30 followed by two digits,
        // and 3000 itself is excluded, so the like raised the count.
        assertTrue(await(() -> channelInfo(101).matches(".*\"likeCount\":30\\d\\d.*") && !channelInfo(101).contains("\"likeCount\":3000,")));

        room.findViewById(R.id.live_gift_btn).performClick();
        final ViewGroup gifts = (ViewGroup) room.findViewById(R.id.gift_view);
        assertTrue(await(() -> findGift(gifts, "鲜花") != null));
        assertTrue(awaitText(room, "钻石: 200"));
        findGift(gifts, "鲜花").performClick();
        assertTrue(clickText(gifts, "发送"));
        assertTrue(awaitText(room, "送出 鲜花 x1"));
        // One flower costs 1 diamond: 200 becomes 199.
        assertTrue(awaitText(room, "钻石: 199"));
        room.onBackPressed();
        assertTrue(awaitText(room, "钻石 5201"));

        ListView chat = (ListView) room.findViewById(R.id.message_list_layout);
        // Clicks the first chat line whose type is "redpacket"; the item view is passed as null.
        chat.performItemClick(null, redPacketLine(chat), 0);
        assertTrue(await(() -> grabDialog(room) != null && grabDialog(room).getView() != null));
        final GrabRedPacketDialog dialog = grabDialog(room);
        assertTrue(clickText(dialog.getView(), "开"));
        assertTrue(await(() -> dialog.getMessage().toString().equals("抢到 20 钻石")));

        dialog.dismiss();
        // Waits until the first dialog is detached, so the lookup below cannot return it. The new
        // dialog must be a different instance.
        assertTrue(await(() -> !dialog.isAdded()));
        chat.performItemClick(null, redPacketLine(chat), 0);
        assertTrue(await(() -> grabDialog(room) != null && grabDialog(room) != dialog && grabDialog(room).getView() != null));
        assertTrue(clickText(grabDialog(room).getView(), "开"));
        // A second grab of the same packet shows the already-grabbed message instead of an amount.
        assertEquals("您已经抢过该红包了", grabDialog(room).getMessage().toString());
    }

    @Test
    public void aRedPacketSentOrGrabbedChangesTheDiamondsOfTheGiftPanel() throws Exception {
        // Before this user signs in, another user sends money 60 split over count 3 to channel
        // 101.
        live("redpacket/send?channel=101&money=60&count=3&uid=" + otherUser("ctoken-live-5").get("uid").getAsString());
        signIn("9004", "ctoken-live-4");
        final Activity room = openChannel(101, "live");
        assertTrue(await(AccountSession::isLoggedIn));
        room.findViewById(R.id.live_gift_btn).performClick();
        final ViewGroup gifts = (ViewGroup) room.findViewById(R.id.gift_view);
        assertTrue(await(() -> findGift(gifts, "鲜花") != null));
        assertTrue(awaitText(room, "钻石: 200"));
        assertTrue(clickText(gifts, "红包"));
        assertTrue(await(() -> sendDialog(room) != null && sendDialog(room).getView() != null));
        ViewGroup form = (ViewGroup) sendDialog(room).getView();
        ((EditText) form.getChildAt(0)).setText("300");
        ((EditText) form.getChildAt(1)).setText("5");
        // An amount of 300 exceeds the 200 diamonds, so sending is refused with a toast.
        assertTrue(clickText(form, "发红包"));
        assertTrue(await(() -> "钻石不足".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) form.getChildAt(0)).setText("50");
        assertTrue(clickText(form, "发红包"));
        // Sending 50 leaves 200 - 50 = 150.
        assertTrue(await(() -> "红包已发出".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(awaitText(room, "钻石: 150"));

        ListView chat = (ListView) room.findViewById(R.id.message_list_layout);
        // Clicks the chat's last item. The grab yields 20, and the panel goes from 150 to 170.
        chat.performItemClick(null, chat.getCount() - 1, 0);
        assertTrue(await(() -> grabDialog(room) != null && grabDialog(room).getView() != null));
        assertTrue(clickText(grabDialog(room).getView(), "开"));
        assertTrue(await(() -> grabDialog(room).getMessage().toString().equals("抢到 20 钻石")));
        assertTrue(awaitText(room, "钻石: 170"));
    }

    private static android.support.v4.app.Fragment sendDialog(Activity room) {
        return ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("SendRedPacket");
    }

    private static GrabRedPacketDialog grabDialog(Activity room) {
        return (GrabRedPacketDialog) ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag("OpenGrabRedPacketDialogFromPlay");
    }

    /**
     * The position of the first message whose type is "redpacket", or -1 if there is none.
     */
    private static int redPacketLine(ListView chat) {
        for (int i = 0; i < chat.getCount(); i++) {
            if (((com.elveza.emlive.sdk.im.model.ChatMessageItem) chat.getItemAtPosition(i)).getType().equals("redpacket")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first, root excluded, for the first view tagged with a GiftItem of that name; null if
     * none.
     */
    private static View findGift(ViewGroup root, String name) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getTag() instanceof GiftItem && ((GiftItem) child.getTag()).getGiftName().equals(name)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findGift((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The stub's raw channel info text, checked by string match.
     */
    private String channelInfo(int id) throws Exception {
        return live("channel/info?id=" + id);
    }
}
