/*
 * Checks the pull-to-refresh layout around a two-item list, measured and laid out at 480 by 800
 * without a window. Synthetic touch events pull past the header to start one refresh, which
 * refreshComplete ends once the looper idles. A 10-pixel pull ends with no refresh. Enabling load
 * more shows the footer loading until showFooterEnd marks the end and turns load more off.
 * refreshes counts the refresh handler's calls.
 */
package com.elveza.android.ui.ptrlayout;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EMPtrLayoutTest {

    /**
     * JUnit makes a new instance for each test, so the count starts at zero in each.
     */
    private int refreshes;

    private EMPtrLayout layoutWithList() {
        Context context = RuntimeEnvironment.getApplication();
        EMPtrLayout layout = new EMPtrLayout(context);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        layout.addView(list);
        // Called by hand, since nothing inflates this layout.
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshes++;
            }
        });
        return layout;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event is at x 100, with the same down and event time and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndCompleteGoesBackUp() {
        EMPtrLayout layout = layoutWithList();
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        // Moves to 60, 110 and so on up to 610, twelve steps, so the pull spans 600 pixels from
        // the down at 10.
        for (int y = 60; y <= 610; y += 50) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        touch(layout, MotionEvent.ACTION_UP, 610);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());

        layout.refreshComplete();
        // Two seconds of looper time let the posted work after completion run before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(layout.isRefreshing());
        assertTrue(layout.isLoadMoreReady());
    }

    @Test
    public void shortPullGoesBackWithoutRefreshing() {
        EMPtrLayout layout = layoutWithList();
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        // A pull of only 10 pixels, which must not start a refresh.
        touch(layout, MotionEvent.ACTION_MOVE, 20);
        touch(layout, MotionEvent.ACTION_UP, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, refreshes);
        assertTrue(layout.isLoadMoreReady());
    }

    @Test
    public void footerShowsLoadingThenTheEnd() {
        EMPtrLayout layout = layoutWithList();
        layout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
            }
        });
        // Enabling load more alone shows the footer loading; no scroll is needed.
        layout.setLoadMoreEnabled(true);
        assertTrue(layout.isFooterLoading());
        layout.showFooterEnd("没有更多了");
        assertTrue(layout.isFooterNoMore());
        assertFalse(layout.isLoadMoreEnabled());
    }
}
