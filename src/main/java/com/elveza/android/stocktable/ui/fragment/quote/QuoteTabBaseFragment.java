package com.elveza.android.stocktable.ui.fragment.quote;

import skin.lib.BaseSkinFragment;

/**
 * Base of the quote pages: a skinned fragment that remembers whether it is active. Subclasses
 * start and stop their requests in setActive and call super.setActive.
 */
public class QuoteTabBaseFragment extends BaseSkinFragment implements Activatable {
    private boolean active;

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
