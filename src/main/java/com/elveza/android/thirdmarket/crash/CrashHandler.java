package com.elveza.android.thirdmarket.crash;

import android.content.Context;

/**
 * Keeps the crash log writer in front: each screen registers on creation, which puts
 * {@link ThirdMarketCrashHandler} back in front when another handler was installed after it.
 */
public final class CrashHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        ThirdMarketCrashHandler handler = ThirdMarketCrashHandler.getInstance();
        if (!handler.isInstalled()) {
            handler.init(context);
        }
    }
}
