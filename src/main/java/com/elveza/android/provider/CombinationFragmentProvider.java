package com.elveza.android.provider;

import android.support.v4.app.Fragment;

/**
 * The portfolio module's pages for other modules: the portfolio ("组合") tab of a user's home page,
 * a fragment that is a {@code com.elveza.common.refresh.RefreshListener} and reads the user id from
 * its "uid" argument. Registered with ModuleRouter by the module that has it.
 */
public interface CombinationFragmentProvider {

    Fragment getRefreshListener();
}
