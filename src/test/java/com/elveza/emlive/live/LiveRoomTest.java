package com.elveza.emlive.live;

import android.app.Activity;
import android.view.View;

import com.elveza.emlive.R;
import com.elveza.emlive.live.view.activity.LiveActivity;
import com.elveza.emlive.live.widget.PlayLoadingView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the live room. */
public class LiveRoomTest extends LiveTestSupport {

    @Test
    public void guestJoinsTheChannelAndTheVideoPlays() throws Exception {
        Activity room = openChannel(101, "live");
        assertTrue(room instanceof LiveActivity);
        assertTrue(awaitText(room, "财经主播老王"));
        assertTrue(awaitText(room, "1280人在看"));
        assertTrue(awaitText(room, "老师早上好"));
        final PlayLoadingView loading = (PlayLoadingView) room.findViewById(R.id.live_loading);
        assertTrue(await(() -> loading.getVisibility() == View.GONE));
    }
}
