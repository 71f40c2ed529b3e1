/*
 * Wires the H5 web layer into the module system when the module is created. It registers a factory
 * for the H5 API service backed by H5ModuleImpl and a navigator under AppModuleConstants.H5_MODULE
 * that maps an action to one of three web activities. It also adds two JS providers to the
 * H5Manager singleton, each pairing a handler built for an H5View with the class whose methods are
 * exposed to page scripts. Last, it installs an AppInfoProvider that gathers device, account and
 * security fields for pages to read.
 */
package com.elveza.android.berlin.h5;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.account.response.ResponseHelper;
import com.elveza.android.berlin.h5.bean.EmH5AppInfo;
import com.elveza.android.berlin.h5.jsbridge.H5JsBridge;
import com.elveza.android.berlin.h5.jsbridge.H5WebClient;
import com.elveza.android.berlin.h5.impl.H5ModuleImpl;
import com.elveza.android.berlin.h5.jsmethods.H5BaseJsMethods;
import com.elveza.android.berlin.h5.jsmethods.H5CoreJsMethods;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.h5.H5Manager;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.model.AppInfo;
import com.elveza.android.lib.h5.provider.AppInfoProvider;
import com.elveza.android.lib.h5.provider.H5JsProvider;
import com.elveza.android.lib.h5.view.H5View;
import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.lib.modules.service.ServiceCreator;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.push.util.PushAccountUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.plugin.factory.SecurityEnvService;
import com.elveza.trade.PlatformChannel;

public class H5Module extends Module {
    @Override
    protected void onCreate(Application application) {
        // The key is the api interface with the same simple name, not this class; lookups of that
        // interface get the object built by H5ModuleImpl.
        registerService(com.elveza.android.h5.api.H5Module.class, new ServiceCreator() {
            @Override
            protected Object create() {
                return createService();
            }

            protected com.elveza.android.h5.api.H5Module createService() {
                return new H5ModuleImpl();
            }
        });

        registerNavigator(AppModuleConstants.H5_MODULE, new H5Navigator());

        H5Manager h5Manager = H5Manager.getInstance();
        // Two providers are added: one builds H5WebClient with H5CoreJsMethods, the other
        // H5JsBridge with H5BaseJsMethods; each create call receives the H5View it serves.
        h5Manager.addJsProvider(new H5JsProvider() {
            @Override
            public H5Handler create(H5View view) {
                return new H5WebClient(view);
            }

            @Override
            public Class getH5JsMethodsClass() {
                return H5CoreJsMethods.class;
            }
        });
        h5Manager.addJsProvider(new H5JsProvider() {
            @Override
            public H5Handler create(H5View view) {
                return new H5JsBridge(view);
            }

            @Override
            public Class getH5JsMethodsClass() {
                return H5BaseJsMethods.class;
            }
        });
        h5Manager.setAppInfoProvider(new AppInfoProvider() {
            @Override
            public AppInfo getAppInfo() {
                // A new object is filled on every call, so values such as network type, IP and
                // push token reflect the moment of the request rather than module start-up.
                EmH5AppInfo info = new EmH5AppInfo();
                info.appname = AppContext.getContext().getPackageName();
                info.appversion = DeviceInfo.getAppVersion();
                info.mobileimei = PhoneInfoHelper.getImei(AppContext.getContext());
                info.mobilemac = DeviceInfoUtil.getMacAddress();
                info.mobile = DeviceInfoUtil.getMobile();
                info.ProductType = ResponseHelper.getProductType();
                info.uniqueId = DeviceIdProvider.getUniqueId();
                info.network = PhoneInfoHelper.getNetworkType(AppContext.getContext());
                // The keychain ID is set from the same DeviceIdProvider value as uniqueId.
                info.setKeychainID(DeviceIdProvider.getUniqueId());
                info.setTxtradeosv(PlatformChannel.getPlatformCode());
                info.setDeviceId(DeviceInfoUtil.getDeviceId(AppContext.getContext()));
                info.setPushtoken(PushAccountUtils.getPushToken(AppContext.getContext()));
                info.setDeviceIP(NetworkUtil.getIpAddress(AppContext.getContext()));
                // Both security values come from the SecurityEnvService found through
                // ModuleRouter, so that service must be registered before a page asks for app
                // info.
                String securityEnvContent = ModuleRouter.getService(SecurityEnvService.class).getSecurityEnvContent();
                info.setgToken(ModuleRouter.getService(SecurityEnvService.class).getGToken());
                info.setSecurityEnvContent(securityEnvContent);
                info.setAppKey(PhoneInfoHelper.getAppKey(AppContext.getContext()));
                return info;
            }
        });
    }

    private static class H5Navigator implements Navigator {
        @Override
        public boolean onStart(Context context, String action, Bundle extras) {
            // Unknown actions return false so the caller can tell the navigation was not handled;
            // the extras bundle is put onto the Intent unchanged.
            boolean resolved = true;

            switch (action) {
                case "":
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-Activity context, such as the application context
                    // WebH5TransitPageActivity passes to ModuleRouter.
                    context.startActivity(new Intent(context, WebH5Activity.class).putExtras(extras).addFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                // The pay action opens WebH5PayActivity, and tabH5 below opens H5TabActivity, with
                // the same extras and flag.
                case "pay":
                    context.startActivity(new Intent(context, WebH5PayActivity.class).putExtras(extras).addFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case "tabH5":
                    context.startActivity(
                        new Intent(context, H5TabActivity.class).putExtras(extras).addFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                default:
                    resolved = false;
            }
            return resolved;
        }
    }
}
