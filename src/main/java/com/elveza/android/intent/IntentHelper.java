package com.elveza.android.intent;

import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.config.PortfolioConfig;

/** Intents of the app's pages that other modules serve. */
public final class IntentHelper {

    private IntentHelper() {
    }

    /** The user's portfolios, the portfolio service's page in the app's web page. */
    public static Intent getPortfolioIntent(String uid) {
        Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(AppContext.getContext());
        Bundle extras = new Bundle();
        extras.putString("url", NumberFormatUtil.formatUrl(PortfolioConfig.baseUrl.get()) + "user/portfolios?uid=" + uid);
        intent.putExtras(extras);
        return intent;
    }
}
