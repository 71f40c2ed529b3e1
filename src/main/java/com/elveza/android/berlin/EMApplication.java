/*
 * Concrete application class: it gives LauncherApplication its debug flag from BuildConfig,
 * version name 4.1 and version code 4001000, and runs ModuleConfig.init as the last step of
 * onCreate.
 */
package com.elveza.android.berlin;

import com.elveza.android.modules.launcher.config.ModuleConfig;

public class EMApplication extends LauncherApplication {

    @Override
    public boolean isDebuggable() {
        return BuildConfig.DEBUG;
    }

    @Override
    public String getVersionName() {
        return "4.1";
    }

    @Override
    public int getVersionCode() {
        return 4001000;
    }

    @Override
    protected void initModules() {
        ModuleConfig.init(this);
    }
}
