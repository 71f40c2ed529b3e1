package com.elveza.android.display.fragment;

import com.elveza.android.base.BaseFragment;
import com.elveza.android.display.model.PageContext;

/**
 * The base of a fragment that shows loaded data: it keeps the fragment's request models, let go
 * when its view goes, and calls {@link #onCustomResumed()} each time the fragment comes to be
 * seen (resumed while shown, or shown while resumed).
 */
public class DsyFragment extends BaseFragment {

    private final PageContext reqModelManager = new PageContext();

    public PageContext getReqModelManager() {
        return reqModelManager;
    }

    /** The fragment is resumed and shown. */
    protected void onCustomResumed() {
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
        }
    }

    @Override
    public void onDestroyView() {
        reqModelManager.release();
        super.onDestroyView();
    }
}
