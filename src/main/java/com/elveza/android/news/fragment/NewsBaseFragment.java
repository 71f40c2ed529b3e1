package com.elveza.android.news.fragment;

import skin.lib.BaseSkinFragment;

/**
 * Base of the news fragments: {@link #onCustomResumed()} when the fragment comes into view
 * (resumed, not hidden and, in a pager, the page shown), {@link #onCustomPaused()} when it goes.
 */
public class NewsBaseFragment extends BaseSkinFragment {

    private boolean customResumed;

    @Override
    public void onResume() {
        super.onResume();
        updateCustomState();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateCustomState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateCustomState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateCustomState();
    }

    private void updateCustomState() {
        boolean shown = isResumed() && !isHidden() && getUserVisibleHint();
        if (shown != customResumed) {
            customResumed = shown;
            if (shown) {
                onCustomResumed();
            } else {
                onCustomPaused();
            }
        }
    }

    /** Whether the fragment is in view now. */
    public boolean isCustomResumed() {
        return customResumed;
    }

    /** Runs the action on the main thread, while the fragment has its activity. */
    protected void runOnUiThread(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    protected void onCustomResumed() {
    }

    protected void onCustomPaused() {
    }
}
