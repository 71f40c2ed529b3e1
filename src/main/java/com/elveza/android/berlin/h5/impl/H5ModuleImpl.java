/*
 * Implements the web page module service. It provides an initializer that turns on cookies and, by
 * config, WebView debugging; a manager whose release goes to H5Manager; and the shared points
 * helper. It also builds web activity intents and web fragments. The three intent getters all end
 * in createIntent, and the fragment factories return a new WebH5Fragment on each call, the same
 * class getFragmentClass names.
 */
package com.elveza.android.berlin.h5.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.berlin.h5.WebH5Fragment;
import com.elveza.android.berlin.h5.util.H5IntegralHelper;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.lib.h5.H5Manager;
import com.elveza.android.util.AppContext;
import com.elveza.config.H5Config;

/** The web page service: the app's web page activity and fragment, and the points earned on pages. */
public class H5ModuleImpl implements H5Module {

    @Override
    public Initializer getInitializer() {
        return new Initializer() {
            @Override
            public void init() {
                CookieManager.getInstance().setAcceptCookie(true);
                // Boolean.TRUE.equals treats a null config value as false, so debugging stays off
                // unless the flag is exactly true.
                WebView.setWebContentsDebuggingEnabled(Boolean.TRUE.equals(H5Config.isWebViewDebugEnable.get()));
            }
        };
    }

    @Override
    public Manager getManager() {
        return new Manager() {
            @Override
            public void release() {
                H5Manager.getInstance().release();
            }
        };
    }

    @Override
    public IH5IntegralManager getIntegralManager() {
        return H5IntegralHelper.getInstance();
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, WebH5Activity.class);
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK. createHelpIntent relies on this, since it passes the app
        // context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public Intent getIntent(Context context) {
        return createIntent(context);
    }

    @Override
    public Intent getWebIntent(Context context) {
        return createIntent(context);
    }

    @Override
    public Intent createHelpIntent() {
        return createIntent(AppContext.getContext()).putExtra("title", "帮助中心");
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return WebH5Fragment.class;
    }

    @Override
    public EastmoenyBaseH5Fragment createWebFragment() {
        return new WebH5Fragment();
    }

    @Override
    public EastmoenyBaseH5Fragment createFragment() {
        return new WebH5Fragment();
    }

    @Override
    public EastmoenyBaseH5Fragment getFragment() {
        return new WebH5Fragment();
    }
}
