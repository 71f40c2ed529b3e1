package com.elveza.android.lib.modules;

import android.app.Application;

import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.lib.modules.service.ServiceCreator;

/**
 * A part of the app: when {@link ModuleRouter#register} creates it, it registers its services
 * (looked up by interface) and the navigator that opens its screens.
 */
public abstract class Module {

    protected abstract void onCreate(Application application);

    protected <T> void registerService(Class<T> type, T service) {
        ModuleRouter.registerService(type, service);
    }

    protected <T> void registerService(Class<T> type, ServiceCreator<? extends T> creator) {
        ModuleRouter.registerService(type, creator);
    }

    protected void registerNavigator(String moduleName, Navigator navigator) {
        ModuleRouter.registerNavigator(moduleName, navigator);
    }
}
