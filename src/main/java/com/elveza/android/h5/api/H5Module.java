package com.elveza.android.h5.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.h5.base.IH5IntegralManager;

/**
 * The web page service (registered by the app's H5 module): the pages' activity and fragment,
 * the points the user earns on pages, and the service's set-up.
 */
public interface H5Module {

    /** Prepares the web pages (cookies, JS bridges) before the first page opens. */
    interface Initializer {
        void init();
    }

    /** The service's shared state, let go when the app leaves. */
    interface Manager {
        void release();
    }

    Initializer getInitializer();

    Manager getManager();

    IH5IntegralManager getIntegralManager();

    /** The web page activity (extra "url"). */
    Intent createIntent(Context context);

    Intent getIntent(Context context);

    Intent getWebIntent(Context context);

    /** The help and feedback page. */
    Intent createHelpIntent();

    Class<? extends Fragment> getFragmentClass();

    /** A web page fragment (argument "url"). */
    EastmoenyBaseH5Fragment createWebFragment();

    EastmoenyBaseH5Fragment createFragment();

    EastmoenyBaseH5Fragment getFragment();
}
