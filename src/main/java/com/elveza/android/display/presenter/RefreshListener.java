package com.elveza.android.display.presenter;

import com.elveza.android.ui.ptrlayout.EMPtrLayout;

/**
 * Told when the user pulls the list to refresh it.
 */
public interface RefreshListener {
    void onRefresh(EMPtrLayout ptrLayout);
}
