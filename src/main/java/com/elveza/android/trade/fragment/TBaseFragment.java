package com.elveza.android.trade.fragment;

import com.elveza.android.base.fragment.AbsFragment;

/**
 * A page of the trade module: it handles the back key itself when {@link #onBackPressed}
 * returns true.
 */
public abstract class TBaseFragment extends AbsFragment {

    /** Whether the page took the back key. */
    public boolean onBackPressed() {
        return false;
    }
}
