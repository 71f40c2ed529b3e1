/*
 * Seeds the news-share image URL from remote config, opens an event-tracking session for config
 * loading, and registers listeners on ConfigCenter. It then sends requests to several config
 * managers. The listener callbacks later close the tracking step, refresh the cached startup and
 * share images, apply the EmSE enable flag, and trigger fall-ground updates. The listeners are
 * added before any config request is issued. The remaining static methods each forward one data
 * load to a stock manager.
 */
package com.elveza.appconfig;

import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.emse.EmSEManager;
import com.elveza.android.fallground.FallGroundManager;
import com.elveza.android.logevent.BaseActionEvent;
import com.elveza.android.logevent.EventSessionTracker;
import com.elveza.android.logevent.session.SessionCallback;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.config.EmSEConfig;
import com.elveza.config.NewsConfig;
import com.elveza.favor.MyFavorConfigManager;
import com.elveza.home.config.ConfigCenter;
import com.elveza.home.config.FunctionConfigManager;
import com.elveza.home.config.GlobalConfigManager;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.home.config.SplashCacheStore;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.passport.PassportConfigManager;
import com.elveza.stock.manager.HKMarginTradeTargetManager;
import com.elveza.stock.manager.JingJiDuiLieNameManager;
import com.elveza.stock.manager.RelatedStockBondManager;
import com.elveza.stock.manager.WarrantIssuerManager;

/**
 * App配置管理类
 */
public class AppConfigManager {


    /**
     * 初始化APP配置
     */
    public static void initAppConfig() {
        //读取本地的新闻分享图标地址配置信息
        String shareImgUrl = RemoteConfigManager.getInstance().getNewsShareImageUrl();
        // Only a non-empty stored value replaces NewsConfig.URL_NEWS_SHARE_IMAGE, so the current
        // value is kept when remote config has none.
        if(StringUtils.isNotEmpty(shareImgUrl)) {
            NewsConfig.URL_NEWS_SHARE_IMAGE = shareImgUrl;
        }
        LogUtil.info("AppConfigManager", "init news share image url, url is " + NewsConfig.URL_NEWS_SHARE_IMAGE);

        // The step opened here is closed in onConfigLoaded below, and that close is always
        // reported with true.
        EventSessionTracker.beginStep(BaseActionEvent.SESSION_APP_CONFIG, BaseActionEvent.STEP_APP_CONFIG);

        // Whatever the session result, the current UID is bound to the session when it ends, as
        // onConfigLoaded also does.
        EventSessionTracker.startSession("appConfig", BaseActionEvent.SESSION_APP_CONFIG, 1, 25, new SessionCallback() {
            @Override
            public void onSessionEnd(boolean result) {
                EventSessionTracker.bindUserId(BaseActionEvent.SESSION_APP_CONFIG, AccountManager.AccountInfo.getUID());
            }
        });

        ConfigCenter configManager = ConfigCenter.getInstance();
        configManager.addConfigListener(new ConfigCenter.ConfigListener() {

            @Override
            public void onConfigLoaded(boolean result) {
                // The result parameter is ignored, so the step is marked successful even when
                // loading reports false.
                EventSessionTracker.endStep(BaseActionEvent.SESSION_APP_CONFIG, BaseActionEvent.STEP_APP_CONFIG, true);
                EventSessionTracker.bindUserId(BaseActionEvent.SESSION_APP_CONFIG, AccountManager.AccountInfo.getUID());
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onLocalConfigLoaded(boolean result) {
            }

            @Override
            public void onCacheConfigLoaded(boolean result) {
            }

            @Override
            public void onConfigChanged(boolean result) {

            }

            @Override
            public void onImageConfigUpdated(boolean result) {
                //更新启动页缓存
                String startupImageUrl = RemoteConfigManager.getInstance().getStartupImageUrl();
                // The startup image is cached with type 1 and the share image below with type 2,
                // so the two images stay apart in SplashCacheStore.
                if (!TextUtils.isEmpty(startupImageUrl)) {
                    SplashCacheStore.getInstance().cacheImage(startupImageUrl, 1);
                }

                String newsShareImage = RemoteConfigManager.getInstance().getNewsShareImageUrl();
                if (!TextUtils.isEmpty(newsShareImage)) {
                    // Unlike the init-time check, a new share URL here is both written to
                    // NewsConfig and cached.
                    NewsConfig.URL_NEWS_SHARE_IMAGE = newsShareImage;
                    SplashCacheStore.getInstance().cacheImage(newsShareImage, 2);
                }
            }

            @Override
            public void onConfigApplied() {
                // Remote config is refreshed before the EmSE flag is read; a null flag leaves
                // EmSEManager unchanged.
                RemoteConfigManager.getInstance().refresh();
                Boolean isEnabled= EmSEConfig.isEnable.get();
                if(isEnabled!=null){
                    EmSEManager.getInstance().setEnabled(isEnabled.booleanValue());
                }
            }
        });
        configManager.addFallGroundListener(new ConfigCenter.FallGroundListener() {
            @Override
            public void onFallGroundChecked(boolean isUpdate) {
                LogUtil.debug("FallGroundManager", "isUpdate:" + isUpdate);
                // Only a reported update triggers FallGroundManager.update(); false is just
                // logged.
                if (isUpdate) {
                    FallGroundManager.update();
                }
            }
        });

        // These calls come after both listeners are registered, so the listeners are already in
        // place when any request is sent.
        HomeConfig2.getInstance().requestConfig();
        TradeConfigManager.getInstance().sendRequest();

        GlobalConfigManager.getInstance().requestConfig();

        FunctionConfigManager.getInstance().sendRequest();

        // The returned instances are discarded; these lines act only through getInstance() itself.
        PassportConfigManager.getInstance();
        MyFavorConfigManager.getInstance();
    }

    /**
     * This method and the three below each forward to one manager call and ignore any result.
     */
    public static void loadBrokerNames() {
        JingJiDuiLieNameManager.getBrokerNameList();
    }

    public static void loadWarrantIssuers() {
        WarrantIssuerManager.getWarrantIssuerList();
    }

    public static void updateRelatedBonds() {
        RelatedStockBondManager.update();
    }

    public static void updateHkMarginTargets() {
        HKMarginTradeTargetManager.getInstance().requestTargets();
    }

}
