package com.elveza.android.base;

import com.elveza.android.base.fragment.AbsFragment;

/** The app's page fragments: skinned, with the progress and dialog helpers of {@link AbsFragment}. */
public class BaseFragment extends AbsFragment {

    /** Runs the action on the main thread. */
    protected void runOnUiThread(Runnable action) {
        uiHandler.post(action);
    }
}
