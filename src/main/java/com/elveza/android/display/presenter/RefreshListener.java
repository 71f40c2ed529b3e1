package com.elveza.android.display.presenter;

import com.elveza.android.ui.ptrlayout.EMPtrLayout;

/**
 * Told when the user pulls a list down to refresh it.
 */
public interface RefreshListener {

    void onRefresh(EMPtrLayout ptrLayout);
}
