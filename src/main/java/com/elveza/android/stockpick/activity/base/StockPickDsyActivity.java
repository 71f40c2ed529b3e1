/*
 * Base activity for the stock-pick screens. It holds a PageContext of request models and a
 * LifecycleRegistry that passes the activity's lifecycle on to registered parts. Create, start and
 * resume events are sent after the platform call, and pause, stop and destroy before it. Parts
 * therefore come up after the activity and go down before it.
 */
package com.elveza.android.stockpick.activity.base;

import android.os.Bundle;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.display.lifecycle.Lifecycle;
import com.elveza.android.display.lifecycle.LifecycleRegistry;
import com.elveza.android.display.model.PageContext;

/**
 * The base of the stock-pick screens: it keeps the screen's request models, let go when the
 * screen goes, and the screen's parts that follow its life (created, resumed, paused, ...).
 */
public class StockPickDsyActivity extends BaseActivity {

    /**
     * Released in onDestroy, so models added to it do not outlive the screen.
     */
    private final PageContext reqModelManager = new PageContext();
    private final LifecycleRegistry segmentManager = new LifecycleRegistry();

    public PageContext getReqModelManager() {
        return reqModelManager;
    }

    public LifecycleRegistry getSegmentManager() {
        return segmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Parts receive ON_DESTROY before the request models are released and before the platform
        // tears the activity down.
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        reqModelManager.release();
        super.onDestroy();
    }
}
