package com.elveza.widget.refresh;

/**
 * A page that its parent asks to refresh; it reports the end to the parent it was given.
 */
public interface RefreshListener {

    void onRefresh();

    void onSetRefreshParent(RefreshParent parent);
}
