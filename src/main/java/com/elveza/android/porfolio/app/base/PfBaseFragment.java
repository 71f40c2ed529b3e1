package com.elveza.android.porfolio.app.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elveza.android.base.BaseFragment;
import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * A portfolio page shown by {@link com.elveza.android.porfolio.app.activity.PfFrameActivity}: it sets
 * up the screen's title bar, and is told each time it comes back to the user.
 */
public class PfBaseFragment extends BaseFragment {

    protected FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    /** Called by the screen before the page is shown; the left button closes the screen. */
    public void initTitleBar(EMTitleBar titleBar) {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onCustomResumed();
    }

    /** The page is shown again. */
    protected void onCustomResumed() {
    }
}
