/*
 * Opens channel 103 and expects the room to start the finish screen on its own. That screen shows
 * the end text and the level line while the room finishes. Its return button then finishes the end
 * screen.
 */
package com.elveza.emlive.live;

import android.app.Activity;

import com.elveza.emlive.R;
import com.elveza.emlive.live.view.activity.LiveFinishActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The end of a broadcast. */
public class LiveEndTest extends LiveTestSupport {

    @Test
    public void anEndedChannelClosesTheRoomAndShowsItsEndScreen() throws Exception {
        final Activity room = openChannel(103, "live");
        assertTrue(await(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null));
        Activity end = follow();
        assertTrue(end instanceof LiveFinishActivity);
        assertTrue(awaitText(end, "直播已结束"));
        assertTrue(awaitText(end, "V Lv.12"));
        assertTrue(await(room::isFinishing));

        end.findViewById(R.id.livefin_return).performClick();
        assertTrue(end.isFinishing());
    }
}
