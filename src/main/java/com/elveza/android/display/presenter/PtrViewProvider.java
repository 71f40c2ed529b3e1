package com.elveza.android.display.presenter;

import com.elveza.android.ui.ptrlayout.EMPtrLayout;

/**
 * The views of a list that is pulled to refresh: also the pull-to-refresh layout.
 */
public interface PtrViewProvider extends PresenterEvent {

    EMPtrLayout getPtrLayout();
}
