package com.elveza.android.display.fragment;

import com.elveza.android.base.BaseFragment;
import com.elveza.android.display.lifecycle.Lifecycle;
import com.elveza.android.display.lifecycle.LifecycleRegistry;
import com.elveza.android.display.model.PageContext;

/**
 * The base of a fragment that shows loaded data: it keeps the fragment's request models, let go
 * when its view goes, and the parts of its page that follow its life. {@link #onCustomResumed()}
 * is called, and the parts resumed, each time the fragment comes to be seen (resumed while shown,
 * or shown while resumed); they are paused when it goes out of sight.
 */
public class DsyFragment extends BaseFragment {

    private final PageContext reqModelManager = new PageContext();
    private final LifecycleRegistry segmentManager = new LifecycleRegistry();

    public PageContext getReqModelManager() {
        return reqModelManager;
    }

    public LifecycleRegistry getSegmentManager() {
        return segmentManager;
    }

    /** The fragment is resumed and shown. */
    protected void onCustomResumed() {
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onCustomResumed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onCustomResumed();
        } else if (hidden) {
            segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    @Override
    public void onPause() {
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        segmentManager.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        segmentManager.clearObservers();
        reqModelManager.release();
        super.onDestroyView();
    }
}
