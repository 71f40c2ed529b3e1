/*
 * Covers two ways into and out of a room. The first hosts the news tab's channel fragment in a
 * bare activity, waits for its list to load from the stub, taps the row holding a channel title
 * and follows the started room. The second taps the room's ad, checks the tracked stat event and
 * the URL the ad page loaded, then closes that page by posting an H5Event on the default event
 * bus.
 */
package com.elveza.emlive.live;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.news.fragment.LiveChannelsFragment;
import com.elveza.emlive.R;
import com.elveza.emlive.common.stat.StatTracker;
import com.elveza.emlive.live.event.H5Event;
import com.elveza.emlive.live.view.activity.AdH5Activity;
import com.elveza.emlive.live.view.activity.LiveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab's live channels (LiveApi) open a room; the room's ad opens its ad page. */
public class LiveEntryTest extends LiveTestSupport {

    @Test
    public void aLiveChannelOfTheNewsTabOpensItsRoom() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LiveChannelsFragment.newInstance()).commitNow();
        final View root = host.getWindow().getDecorView();
        // Waiting for one title means the list has loaded before the other row is looked up.
        assertTrue(await(() -> find(root, "收评回放") != null));
        clickRow(find(root, "早盘直播"));
        Activity room = follow();
        assertTrue(room instanceof LiveActivity);
        assertTrue(awaitText(room, "财经主播老王"));
    }

    @Test
    public void theRoomsAdOpensItsPageAsADialogThatThePageCanClose() throws Exception {
        Activity room = openChannel(101, "live");
        assertTrue(awaitText(room, "开户有礼"));
        room.findViewById(R.id.ad_image).performClick();
        assertTrue(StatTracker.getInstance().getEvents().contains("zbj.yyw"));
        Activity ad = follow();
        assertTrue(ad instanceof AdH5Activity);
        // The ad page must load the stub's page for ad 501 under the stub's base URL.
        assertEquals(stub.baseUrl() + "/zhibo.quotes.example/lvbpages/ad/501",
                shadowOf((android.webkit.WebView) ad.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(shows(ad.getWindow().getDecorView(), "关闭"));
        // Posting H5Event(1) on the default bus is what must finish the ad page.
        EventBus.getDefault().post(new H5Event(1));
        assertTrue(ad.isFinishing());
    }

    /**
     * Depth-first search, root included, for the first TextView whose text contains text; null if
     * none.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that holds the view. */
    private static void clickRow(View view) {
        // The row, not the label found by text, carries the click listener, so this climbs parents
        // until a view has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
