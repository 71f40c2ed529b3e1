/*
 * Drives TodayBigNewsActivity against the inherited stub server through a first load, loading more
 * at the footer, pull-to-refresh, and the error view when the server is down. find walks the view
 * tree for the first view of a class, awaitNews polls until the adapter count matches, and titleAt
 * binds one position directly to read its title. The error test stops the stub, then starts a new
 * one and points the app at it before tapping to reload.
 */
package com.elveza.android.start;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.activity.TodayBigNewsActivity;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list presenters as a list screen uses them: today's must-read news (25 at the stand-in, 20 a page). */
public class DisplayListTest extends StartTestSupport {

    /**
     * Depth first, a parent before its children and children in order; returns null when nothing
     * matches.
     */
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the list holds the number of news (its adapter adds the load-more footer). */
    private static void awaitNews(final RecyclerView list, final int news) throws Exception {
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The + 1 is the footer: 20 news mean 21 items.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == news + 1;
            }
        }));
    }

    private static String titleAt(RecyclerView list, int position) {
        // Creates and binds a holder of that position's view type directly, so any position can be
        // read whether or not it is laid out; the item's first TextView is taken as its title.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        TextView title = find(holder.itemView, TextView.class);
        return title.getText().toString();
    }

    @Test
    public void theListLoadsPullsToRefreshAndLoadsMore() throws Exception {
        View page = Robolectric.buildActivity(TodayBigNewsActivity.class).setup().get().getWindow().getDecorView();
        RecyclerView list = find(page, RecyclerView.class);
        awaitNews(list, 20);
        assertEquals("沪指震荡收涨 两市成交额超八千亿", titleAt(list, 0));
        assertFalse(find(page, DsyLoadingView.class).isShown());

        // reaching the footer asks for the next page, after the last news loaded
        list.scrollToPosition(20);
        // The second page brings the total to 25, so the last news sits at position 24.
        awaitNews(list, 25);
        assertEquals("次新股板块活跃 多股涨停", titleAt(list, 24));

        // pulling down loads the first page again, in place of the list
        find(page, EMPtrLayout.class).autoRefresh();
        awaitNews(list, 20);
        assertEquals("沪指震荡收涨 两市成交额超八千亿", titleAt(list, 0));
    }

    @Test
    public void anEmptyListShowsTheErrorAndReloadsOnATap() throws Exception {
        // With the stub stopped, the first load fails and the loading view shows the error
        // message.
        stub.stop();
        View page = Robolectric.buildActivity(TodayBigNewsActivity.class).setup().get().getWindow().getDecorView();
        final DsyLoadingView loading = find(page, DsyLoadingView.class);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getMessage() != null && loading.getMessage().length() > 0;
            }
        }));
        // the news service's message for a failed request
        assertEquals("network error!", loading.getMessage().toString());

        // A new stub is started and the app pointed at it, since the stopped one no longer
        // answers; the tap on the loading view then reloads.
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        loading.performClick();
        awaitNews(find(page, RecyclerView.class), 20);
        assertFalse(loading.isShown());
    }
}
