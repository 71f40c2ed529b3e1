package com.elveza.android.base.stock;

import com.elveza.android.base.fragment.AbsFragment;

/**
 * Base of the self-stock quote pages: a fragment that remembers whether it is the page the user
 * sees; subclasses load and refresh only while active.
 */
public abstract class AbsSelfStockFragment extends AbsFragment {
    protected boolean isActive;

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public boolean isActive() {
        return isActive;
    }
}
