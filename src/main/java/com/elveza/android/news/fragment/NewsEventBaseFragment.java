package com.elveza.android.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elveza.android.network.connect.NetworkEvent;

import de.greenrobot.event.EventBus;

/**
 * A fragment that receives the results of requests on the event bus while it exists. Every result
 * goes to {@link #onDataEvent} and {@link #onDataEventEnd}; the result of the request whose id is
 * in {@link #requestId} goes to {@link #onEventSuccess} or {@link #onEventFailed} as well. The
 * results arrive on the thread that posted them.
 */
public abstract class NewsEventBaseFragment extends Fragment {
    /** The id of the request whose result this fragment waits for. */
    protected int requestId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(NetworkEvent event) {
        onDataEvent(event, false);
        if (event.requestId == requestId) {
            if (event.success) {
                onEventSuccess(event, !event.fromCache);
            } else {
                onEventFailed(event, !event.fromCache);
            }
        }
        onDataEventEnd(event, false);
    }

    /** Any result, before the waited-for one is handed on. */
    protected void onDataEvent(NetworkEvent event, boolean isSticky) {
    }

    /** Any result, after the waited-for one was handed on. */
    protected void onDataEventEnd(NetworkEvent event, boolean isSticky) {
    }

    /** The waited-for request succeeded; isLoadData is false for a result from the cache. */
    protected void onEventSuccess(NetworkEvent event, boolean isLoadData) {
    }

    /** The waited-for request failed. */
    protected void onEventFailed(NetworkEvent event, boolean isLoadData) {
    }

    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
