/*
 * Application base class that boots every process of the app. attachBaseContext installs MultiDex
 * and logging. onCreate then wires analytics, crash handling, the social SDK, the init managers,
 * network, skin and push; it registers the network and unlock receivers into AppSession only in
 * the main process and starts LiveManager only in the :live process. Both callbacks bail out early
 * in the :multidex process. Stock preload, protocol class loading and the config class check run
 * on a background thread, and subclasses supply the debug flag, the version data and a final
 * initModules hook.
 */
package com.elveza.android.berlin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elveza.account.AccountManager;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.android.activity.configactivity.ConfigClassScanner;
import com.elveza.android.berlin.manager.AppInitManager;
import com.elveza.android.berlin.manager.ComponentInitManager;
import com.elveza.android.berlin.manager.LiveManager;
import com.elveza.android.berlin.manager.ResourceInitManager;
import com.elveza.android.berlin.manager.ServiceInitManager;
import com.elveza.android.berlin.manager.StartupManager;
import com.elveza.android.berlin.util.LogEventHelper;
import com.elveza.android.broadcast.ConnectReceiver;
import com.elveza.android.broadcast.UnLockedScreenReceiver;
import com.elveza.android.crash.CrashHandler;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.LogEventConfig;
import com.elveza.android.logevent.LogEventManager;
import com.elveza.android.network.connect.http.config.HttpConfig;
import com.elveza.android.network.error.NetErrorHandler;
import com.elveza.android.network.log.NetLog;
import com.elveza.android.network.speedmeasurement.NetworkSpeedMeasurement;
import com.elveza.android.push.PushManager;
import com.elveza.android.push.account.PushAccountUtils;
import com.elveza.android.thirdmarket.crash.CrashLogDirs;
import com.elveza.android.thirdmarket.crash.ThirdMarketCrashHandler;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.device.setup.DeviceIdInitializer;
import com.elveza.android.util.http.HttpConnector;
import com.elveza.android.util.log.LogConfig;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.LogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.config.AnalysisConfig;
import com.elveza.config.H5Config;
import com.elveza.config.PushConfig;
import com.elveza.config.SSLSocketFactoryConfig;
import com.elveza.config.base.ConfigChangeListener;
import com.elveza.library.cache.db.DbCache;
import com.elveza.push.PushClient;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.service.StockModuleService;
import com.elveza.threadpool.EMThreadFactory;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import netsdk.NetSdk;
import skin.lib.SkinManager;

public abstract class LauncherApplication extends Application {

    private static final String TAG = LauncherApplication.class.getSimpleName();

    /**
     * In the :multidex process only the framework call runs. Every other process installs MultiDex
     * before any secondary-dex class is touched, then sets up file logging. Any Throwable is
     * printed and startup goes on.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (isInProcess(base, ":multidex")) {
            super.attachBaseContext(base);
        } else {
            try {
                super.attachBaseContext(base);
                MultiDex.install(this);
                LogUtil.configureFiles(10, 524288L);
                LogUtils.init(base);
                LogUtils.setEnabled(true);
                LogConfig.setDebug(isDebuggable());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        // May be null; it is looked up again after the init managers have run.
        String mProcessName = getProcessName(this);

        LogUtils.Logger2 logger2 = LogUtils.createLogger("Application.onCreate[" + mProcessName + "]");
        // The :multidex process skips all app setup, matching what attachBaseContext does.
        if (isInProcess(this, ":multidex")) {
            logger2.log("returned");
            super.onCreate();
            return;
        }
        // ModuleRouter and AppContext come first because later steps, such as initSocialSdk and
        // the exit helpers in AppSession, reach the application through AppContext.get().
        ModuleRouter.init(this);
        AppContext.init(this);

        // Must run before DeviceIdProvider.provide below, whose result becomes
        // LogEventManager.deviceId.
        DeviceIdInitializer.init(this);

        DeviceInfo.setDebugMode(isDebuggable());
        DeviceInfo.setDefaultVersion(getVersionName(), getVersionCode());
        LogEventManager.init(isDebuggable(), this, new LogEventHelper(), DeviceInfo.getChannelId(), DeviceInfo.getVersionName(), DeviceInfo.getVersionCode());
        LogEventManager.deviceId = DeviceIdProvider.provide(this);
        LogEventConfig.firstVisitUrl = AnalysisConfig.analysisFirstVisitUrl.get();
        LogEventConfig.sessionUrl = AnalysisConfig.analysisSessionUrl.get();
        LogEventConfig.crashUrl = AnalysisConfig.analysisCrashUrl.get();
        // Only the detail and simple upload URLs switch to the test config in a debuggable build;
        // the first-visit, session and crash URLs are the same in both build types.
        LogEventConfig.detailUrl = isDebuggable() ? AnalysisConfig.analysisDetailUrl.getTestConfig() : AnalysisConfig.analysisDetailUrl.get();
        LogEventConfig.simpleUrl = isDebuggable() ? AnalysisConfig.analysisSimpleUrl.getTestConfig() : AnalysisConfig.analysisSimpleUrl.get();
        LogEventConfig.debug = BuildConfig.DEBUG;

        // WebView content debugging is only touched in debuggable builds on API levels above
        // KITKAT, and then it follows H5Config.
        if (isDebuggable() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(H5Config.isWebViewDebugEnable.get());
        }
        CookieManager.setAcceptFileSchemeCookies(true);
        // super.onCreate runs only after the analytics, cookie and WebView setup above.
        super.onCreate();

        // Crash log directories are created before either crash handler is initialised.
        new CrashLogDirs().createAppDirs(this);
        ThirdMarketCrashHandler.getInstance().init(this);
        CrashHandler.getInstance().init(this, isDebuggable());

        initSocialSdk();

        AppInitManager.getInstance().init(this);
        ComponentInitManager.getInstance().init(this);
        ServiceInitManager.getInstance().init(this);
        ResourceInitManager.getInstance().init(this);
        // Retries the lookup because the first call can return null. If the name is still null,
        // isMainProcess is false and processEndsWith returns false, so neither branch below runs.
        if (TextUtils.isEmpty(mProcessName)) {
            mProcessName = getProcessName(this);
        }
        logger2.log("getPackageName():" + getPackageName() + ", processName:" + mProcessName);
        // The main process is the one named exactly after the package; secondary processes carry a
        // suffix such as :live.
        boolean isMainProcess = getPackageName().equals(mProcessName);

        if (isMainProcess) {
            logger2.log("main process!");
            // On each connectivity broadcast HttpConnector.connected is refreshed. Speed
            // measurement is resumed only when the broadcast reports a connection that has also
            // changed.
            AppSession.connectReceiver = new ConnectReceiver(new ConnectReceiver.OnConnectChangedListener() {
                @Override
                public void onConnectChanged(Context context, boolean isConnected, boolean isChanged) {
                    if (isConnected && isChanged) {
                        NetworkSpeedMeasurement.getInstance().resume(true);
                    }
                    HttpConnector.connected = NetworkUtil.isConnected(context);
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receivers are kept in AppSession so that exitClient can unregister the same
            // instances.
            registerReceiver(AppSession.connectReceiver, filter);
            AppSession.unlockedScreenReceiver = new UnLockedScreenReceiver();
            IntentFilter filterUnLockedScreen = new IntentFilter();
            filterUnLockedScreen.addAction(android.content.Intent.ACTION_USER_PRESENT);
            registerReceiver(AppSession.unlockedScreenReceiver, filterUnLockedScreen);
            // A failure to start speed measurement is logged and does not stop startup.
            try {
                logger2.log("NetworkSpeedMeasurement starting init!");
                NetworkSpeedMeasurement.getInstance().initialize();
                logger2.log("NetworkSpeedMeasurement end init!");
            } catch (Exception ex) {
                logger2.error("NetworkSpeedMeasurement init error", ex);
            }
        } else if (processEndsWith(mProcessName, ":live")) {
            logger2.log("live process!");
            LiveManager.getInstance().init(this, isDebuggable());
        }

        // From here on, setup runs in every process except :multidex.
        logger2.log("reminder init!");
        NetErrorHandler.init(this);
        try {
            BitmapUtils.setDefaultImages(this, R.drawable.transparent, R.drawable.transparent);
        } catch (Exception ex) {
        }
        // The cache is initialised with the current version code from DeviceInfo.
        DbCache.init(this, DeviceInfo.getVersionCode());

        initNetwork();

        //皮肤初始化
        SkinManager.init(this);
        //推送初始化
        initPush();

        StartupManager.init(this);
        // Preloading and the config check run off the main thread. A RuntimeException from
        // checkConfigClasses propagates out of run() on this worker thread rather than out of
        // onCreate.
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                ModuleRouter.getService(StockModuleService.class).preload();
                preloadSocketProtocols();
                checkConfigClasses();
            }
        });
        DeviceInfo.setOverrideFlag(isDebuggable());

        // Runs last so that subclass modules see everything above already initialised.
        initModules();
    }


    //-------------------------- Override Start ----------------------------

    protected void initModules() {
    }

    // 提前加载协议类，以执行其静态初始化
    private static void preloadSocketProtocols() {
        // There are three separate try blocks. A class that fails to load stops the rest of its
        // own block but not the CustomURL or name-manager loads after it, and each failure is only
        // printed.
        try {
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5068.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5028.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5056.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5512.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5501.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5516.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5059.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5012.a");
            Class.forName("com.elveza.android.sdk.net.socket.protocol.p5514.a");
        } catch (Exception e){e.printStackTrace();}
        try {
            Class.forName("com.elveza.android.util.CustomURL");
        } catch (Exception e){e.printStackTrace();}
        try {
            Class.forName("com.elveza.stock.manager.JingJiDuiLieNameManager");
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * 加载所有配置类，加载失败时抛出异常
     */
    private void checkConfigClasses() {
        // Loads each scanned class whose name contains com.elveza.config and no $. Top-level
        // config classes therefore run their static initialisers, while nested and anonymous ones
        // are skipped; for example, com.elveza.config.H5Config is loaded and
        // com.elveza.config.PushConfig$HostPort is not. Any Throwable, including a failed static
        // initialiser, is logged and rethrown as RuntimeException.
        try {
            List<String> clsNames = ConfigClassScanner
                    .getClassNames(getApplicationContext());
            for (String clsName : clsNames) {
                if (clsName.contains("com.elveza.config") && !clsName.contains("$")) {
                    Class.forName(clsName);
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "checkAllConfigClass", e);
            e.printStackTrace();
            throw new RuntimeException("配置类检查异常");
        }
    }

    /**
     * HttpConfig is fully configured before NetSdk.init reads HttpConfig.getClientSettings(), so
     * these calls must keep this order. The log printer forwards network debug and error output to
     * Logger.
     */
    private void initNetwork() {
        HttpConfig.init(this);
        HttpConfig.setDebug(isDebuggable());
        HttpConfig.setSslOptions(SSLSocketFactoryConfig.isCustomFactoryOn.get(), SSLSocketFactoryConfig.isSkipSSL.get());
        HttpConfig.setLogPrinter(new NetLog.Printer() {
            @Override
            public void debug(String tag, String msg) {
                Logger.debug(tag, msg);
            }

            @Override
            public void error(String tag, String msg, Throwable throwable) {
                Logger.error(tag, msg, throwable);
            }
        });
        NetSdk.init(this, isDebuggable(), HttpConfig.getClientSettings());
        HttpConnector.pushAccount = PushAccountUtils.getAccount(this);
    }

    /**
     * Sets up the push SDK with an id and key read from resources, then attaches the two config
     * listeners, and finally prepares and starts PushClient in that order.
     */
    private void initPush() {
        PushManager.setupPushSdk(this, ResourceUtil.getString(R.string.em_mipush_app_id, "YOUR_MIPUSH_APP_ID"),
                ResourceUtil.getString(R.string.em_mipush_app_key, "YOUR_MIPUSH_APP_KEY"));

        PushConfig.isMiPush.setOnConfigChangedListener(new ConfigChangeListener<Boolean>() {
            @Override
            public void onConfigChanged(Boolean oldValue, Boolean newValue) {
                // When isMiPush changes to false, the MiPush registration is dropped; switching it
                // on does nothing here.
                if (oldValue != newValue) {
                    // 关闭小米推送时注销
                    if (!newValue) {
                        MiPushClient.unregisterPush(AppContext.get());
                    }
                }
            }
        });
        PushConfig.hostAndPort.setOnConfigChangedListener(new ConfigChangeListener<PushConfig.HostPort>() {
            @Override
            public void onConfigChanged(PushConfig.HostPort oldValue, PushConfig.HostPort newValue) {
                // A changed host or port restarts push for the current user.
                if (!oldValue.equals(newValue)) {
                    PushManager.restartPush(false, PushClient.toPushUser(AccountManager.currentUser));
                }
            }
        });
        PushClient.prepare();
        PushClient.start(LauncherApplication.this);
    }

    //-------------------------- Private Method Start ----------------------------

    /**
     * 获取进程号对应的进程名
     */
    private static String getProcessName(Context context) {
        // Finds this process by matching its pid in the running process list. Returns null when
        // the list is null, no entry matches or the lookup throws, and callers treat null as
        // matching no process.
        int pid = android.os.Process.myPid();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 判断程序是否在指定进程中
     */
    private static boolean isInProcess(Context context, String finalProcessName) {
        return processEndsWith(getProcessName(context), finalProcessName);
    }

    /**
     * 判断进程名字符串是否以指定后缀结尾
     */
    private static boolean processEndsWith(String processName, String finalProcessName) {
        // Suffix match: a name ending in :live matches ":live", while the main process name, which
        // has no suffix, matches neither check; a null name gives false.
        return processName != null && processName.endsWith(finalProcessName);
    }

    private static void initSocialSdk() {
        // Phone binding and self-stock are set up before the social product is chosen by package
        // name. Any package not listed falls back to the default product.
        PhoneBindChecker.init();
        SelfStockManager.getInstance().initSelfStock();
        if (AppContext.get().getPackageName().equals("com.elveza.android.thirdmarket")) {
            initThirdMarketSocialSdk();
        } else if (AppContext.get().getPackageName().equals("com.elveza.android.gubaproj")) {
            initGubaSocialSdk();
        } else if (AppContext.get().getPackageName().equals("com.elveza.android.tokyo")) {
            initTokyoSocialSdk();
        } else if (AppContext.get().getPackageName().equals("com.elveza.android.hongkong")) {
            initHongKongSocialSdk();
        } else if (AppContext.get().getPackageName().equals("com.elveza.android.newyork")) {
            initNewYorkSocialSdk();
        } else {
            initDefaultSocialSdk();
        }

    }

    /**
     * The variants differ only in which SocialProduct method runs before the shared SocialSDK.init call.
     */
    private static void initDefaultSocialSdk() {
        com.elbbbird.android.socialsdk.SocialProduct.useDefault();
        com.elbbbird.android.socialsdk.SocialSDK.init(AppContext.get());
    }

    private static void initGubaSocialSdk() {
        com.elbbbird.android.socialsdk.SocialProduct.useGuba();
        com.elbbbird.android.socialsdk.SocialSDK.init(AppContext.get());
    }

    private static void initTokyoSocialSdk() {
        com.elbbbird.android.socialsdk.SocialProduct.useTokyo();
        com.elbbbird.android.socialsdk.SocialSDK.init(AppContext.get());
    }

    private static void initHongKongSocialSdk() {
        com.elbbbird.android.socialsdk.SocialProduct.useHongKong();
        com.elbbbird.android.socialsdk.SocialSDK.init(AppContext.get());
    }

    private static void initNewYorkSocialSdk() {
        com.elbbbird.android.socialsdk.SocialProduct.useNewYork();
        com.elbbbird.android.socialsdk.SocialSDK.init(AppContext.get());
    }

    private static void initThirdMarketSocialSdk() {
        com.elbbbird.android.socialsdk.SocialProduct.useThirdMarket();
        com.elbbbird.android.socialsdk.SocialSDK.init(AppContext.get());
    }

//--------------------- Override Start -------------------

    public abstract boolean isDebuggable();

    public abstract String getVersionName();

    /**
     * Passed to DeviceInfo.setDefaultVersion and DbCache.init during onCreate.
     */
    public abstract int getVersionCode();
}
