package com.elveza.common.refresh;

import android.support.v4.app.Fragment;

/**
 * A page of a screen with a shared pull-to-refresh (a user's home page): the screen asks it to
 * refresh, and it tells its {@link RefreshParent} when it is done.
 */
public interface RefreshListener {

    Fragment getFragment();

    void onRefresh();

    void onSetRefreshParent(RefreshParent parent);
}
