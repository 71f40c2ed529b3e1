package com.elveza.android.lib.h5.provider;

import com.elveza.android.lib.h5.model.AppInfo;

/** What the app tells its web pages about itself and the device. */
public interface AppInfoProvider {

    AppInfo getAppInfo();
}
