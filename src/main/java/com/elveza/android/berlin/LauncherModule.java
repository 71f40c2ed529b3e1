/*
 * Module for the launcher that, in onCreate, registers push message handlers, several service
 * implementations, a navigator for the launcher module and two JS bridge factories. Each push
 * listener maps one message class (AdMessage, EmUpdateMessage, EmServiceMessage) to its handler.
 * NavigationHandler then turns view names into screens: most names start an activity with
 * FLAG_ACTIVITY_NEW_TASK, the two channel names go through LiveManager, and an unknown name
 * returns false.
 */
package com.elveza.android.berlin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.account.profile.ProfileKey;
import com.elveza.android.activity.TodayBigNewsActivity;
import com.elveza.android.activity.settingactivity.DisplaySettingsActivity;
import com.elveza.android.activity.settingactivity.SystemSettingActivityNew;
import com.elveza.android.berlin.activity.AboutMeActivity;
import com.elveza.android.berlin.activity.AppRecommendActivity;
import com.elveza.android.berlin.activity.FeatureManagerActivity;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.activity.MeActivity;
import com.elveza.android.berlin.h5.bridge.DefaultJsBridge;
import com.elveza.android.berlin.h5.bridge.ExtendedJsBridge;
import com.elveza.android.berlin.h5.methods.DefaultJsMethods;
import com.elveza.android.berlin.h5.methods.ExtendedJsMethods;
import com.elveza.android.berlin.impl.PluginFactoryImpl;
import com.elveza.android.berlin.impl.ProfileKeyImpl;
import com.elveza.android.berlin.impl.SecurityEnvServiceImpl;
import com.elveza.android.berlin.manager.LiveManager;
import com.elveza.android.berlin.util.PermissionManager;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.handler.AdMessageHandler;
import com.elveza.android.handler.ServiceMessageHandler;
import com.elveza.android.handler.UpdateMessageHandler;
import com.elveza.android.lib.h5.JsBridgeRegistry;
import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.factory.JsBridgeFactory;
import com.elveza.android.lib.h5.view.WebViewHost;
import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.lib.modules.service.ServiceCreator;
import com.elveza.android.push.PushManager;
import com.elveza.android.push.bean.AdMessage;
import com.elveza.android.push.bean.EmServiceMessage;
import com.elveza.android.push.bean.EmUpdateMessage;
import com.elveza.plugin.factory.PluginFactory;
import com.elveza.plugin.factory.SecurityEnvService;

public class LauncherModule extends Module {

    @Override
    protected void onCreate(Application application) {
        // PermissionManager is initialised before anything else this module registers.
        PermissionManager.init();
        //注册推送消息处理类
        PushManager.addPushListener(AdMessage.class, new AdMessageHandler());
        PushManager.addPushListener(EmUpdateMessage.class, new UpdateMessageHandler());
        PushManager.addPushListener(EmServiceMessage.class, new ServiceMessageHandler());

        // SecurityEnvService and ProfileKey are registered as ready instances. PluginFactory,
        // below, is instead registered through a ServiceCreator whose create() builds a new
        // PluginFactoryImpl.
        registerService(SecurityEnvService.class, new SecurityEnvServiceImpl());
        registerService(ProfileKey.class, new ProfileKeyImpl());
        //注入PluginFactory的实现类
        registerService(PluginFactory.class, new ServiceCreator<PluginFactory>() {
            @Override
            protected PluginFactory create() {
                return new PluginFactoryImpl();
            }
        });
        //注入Navigator的实现类
        registerNavigator(AppModuleConstants.MODULE_LAUNCHER, new NavigationHandler());

        // Two factories go into the same registry, the default one first and then the extended
        // one. Each pairs a bridge built for the given WebViewHost with the class that holds its
        // JS methods.
        JsBridgeRegistry jsBridgeFactory = JsBridgeRegistry.getInstance();
        jsBridgeFactory.register(new JsBridgeFactory() {
            @Override
            public JsBridge create(WebViewHost webViewBridge) {
                return new DefaultJsBridge(webViewBridge);
            }

            @Override
            public Class getH5JsMethodsClass() {
                return DefaultJsMethods.class;
            }
        });

        jsBridgeFactory.register(new JsBridgeFactory() {
            @Override
            public JsBridge create(WebViewHost webViewBridge) {
                return new ExtendedJsBridge(webViewBridge);
            }

            @Override
            public Class getH5JsMethodsClass() {
                return ExtendedJsMethods.class;
            }
        });
    }

    /**
     * Handles view names for the launcher module. Launches use FLAG_ACTIVITY_NEW_TASK because the
     * supplied context need not be an activity.
     */
    private static class NavigationHandler implements Navigator {

        @Override
        public boolean onStart(Context context, String viewName, Bundle extras) {
            // Returns true for each listed name and false otherwise. A null viewName throws
            // NullPointerException from the string switch. The home, feature, liveChannel and
            // vodChannel cases read extras, so they need a non-null Bundle.
            switch (viewName) {
                case "home":
                    Intent intentHome = new Intent(context, HomeActivity.class);
                    intentHome.putExtra("CONTEXT_KEY_INVOKE_URL", extras.getString("CONTEXT_KEY_INVOKE_URL"));
                    // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity: the activities
                    // above it are finished, and it gets the intent through onNewIntent instead of
                    // being recreated. The invoke URL extra is passed through unchanged and is
                    // null if absent.
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intentHome);
                    break;
                case "feature":
                    Intent intentFeature = new Intent(context, FeatureManagerActivity.class);
                    // The caller's toAdd flag is passed on as directAdd; if it is absent, the
                    // value is false.
                    intentFeature.putExtra("directAdd", extras.getBoolean("toAdd", false));
                    intentFeature.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentFeature);
                    break;
                case "scanQRCode":
                    Intent intentSQR = new Intent(context, com.elveza.android.qrcode.CaptureActivity.class);
                    intentSQR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentSQR);
                    break;
                case "systemSettings":
                    Intent intentSS = new Intent(context, SystemSettingActivityNew.class);
                    intentSS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentSS);
                    break;
                case "aboutMe":
                    Intent intentAM = new Intent(context, AboutMeActivity.class);
                    intentAM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAM);
                    break;
                case "todayBigNews":
                    Intent intentTBN = new Intent(context, TodayBigNewsActivity.class);
                    intentTBN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentTBN);
                    break;
                case "appRecommend":
                    Intent intentAR = new Intent(context, AppRecommendActivity.class);
                    intentAR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAR);
                    break;
                case "displaySetting":
                    Intent intentDS = new Intent(context, DisplaySettingsActivity.class);
                    intentDS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentDS);
                    break;
                case "liveChannel":
                    // getInt gives 0 when channelId is missing, and that 0 is passed on as is.
                    LiveManager.getInstance().openLiveChannel(context, extras.getInt("channelId"));
                    break;
                case "vodChannel":
                    LiveManager.getInstance().openVodChannel(context, extras.getInt("channelId"));
                    break;
                case "me":
                    context.startActivity(new Intent(context, MeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                default:
                    return false;
            }
            // Reached only through the break of a handled case; the default branch returns false
            // before this line.
            return true;
        }

    }
}
