/*
 * Runs the launch screen, choosing between a cached startup ad and a plain startup image or logo,
 * then moving on to the home or new-feature screen. onCreate starts config loading on a background
 * thread, reads the first-run flag and shows the startup image, then runs initStartup either
 * directly or, from API 23, once the permission handler is called. initStartup checks the daily
 * count and minimum interval for ads and either schedules a plain jump or starts a background ad
 * load and the ad phase. All later steps run as numbered messages on one main-thread handler, and
 * the flags jumpRequested, skipRequested and launched stop clicks, the back key and timers from
 * navigating twice.
 */
package com.elveza.android.berlin.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.activity.NewFeatureActivity;
import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.ad.AdTracker;
import com.elveza.android.ad.SplashAdLoader;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.fallground.FallgroundManager;
import com.elveza.android.gif.GifView;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.h5.base.OnBackButtonClickListener;
import com.elveza.android.lib.attachment.net.NetworkUtil;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EventReporter;
import com.elveza.android.logevent.LaunchTracker;
import com.elveza.android.logevent.LogEventSession;
import com.elveza.android.logevent.bean.EmAppBootEventInfo;
import com.elveza.android.network.speedmeasurement.NetworkSpeedMeasurement;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.splash.GifAdLoader;
import com.elveza.android.splash.ImageAdLoader;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.LogUtils;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.appconfig.AppConfigManager;
import com.elveza.appconfig.AppInfoUploader;
import com.elveza.config.EmSEConfig;
import com.elveza.config.HomeConfig;
import com.elveza.home.config.AdManager;
import com.elveza.home.config.ConfigPreloader;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.home.config.SplashCacheStore;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.trade.TradeConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final LogUtils.Logger logger = LogUtils.getLogger("SplashActivity");
    private LinearLayout logoLayout;//无启动页时显示的logo
    private FrameLayout startupFrame;//启动页容器
    private RelativeLayout advLayout;//广告层，包括图片，视频等广告
    private RelativeLayout webviewLayout;//网页广告的展示父布局
    private ProgressBar progressBar;
    private GifView adGifView;//广告视图容器
    private ImageView startupImage;//启动图
    private ImageView bottomLogo;//广告页尾部的logo
    private Button skipButton;//倒数按钮
    private RelativeLayout skipLayout;//倒数按钮点击范围
    private String httpJumpUrl;//http跳转地址
    private String appJumpUrl;//app内部跳转地址
    private EastmoenyBaseH5Fragment webFragment;
    private int countdownSeconds;//当前剩余秒数
    private boolean firstRun;
    /**
     * Base delay: the plain path waits this long before the jump message, and each countdown tick
     * waits twice this, i.e. 1000 ms.
     */
    private final int delayMs = 500;//每阶段间隔的毫秒数
    private final float initialCountdown = 3.0f;
    /**
     * Truncated to int when the ad phase starts, so 3.0f gives a three-step countdown.
     */
    private float countdownStart = initialCountdown;//倒数的秒数
    private boolean jumpRequested = false;//用户是否已经点击广告跳转过(防止重复处理)
    private boolean skipRequested = false;//用户是否已经手动跳过
    /**
     * Set once message 4 starts the next screen, so a second message 4 from a timer, a click or
     * the back key does nothing.
     */
    private boolean launched = false;//是否已经启动app
    private ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
    private ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FFAE00"));
    /**
     * Stays 0 when onCreate finishes early, which lets onDestroy tell that case apart from a real
     * launch.
     */
    private Long startTime = 0L;

    private List<SplashAdLoader> adHandlers = new ArrayList<SplashAdLoader>();//广告处理器

    /**
     * Messages: 0 timed jump, 1 start ad phase, 2 open web ad, 3 in-app jump, 4 launch next
     * screen, 5 countdown tick, 6 GIF result, 7 image file result.
     */
    private Handler handler = new Handler() {
        @Override
        @TargetApi(5)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //只要没有点击和跳转过就强制发消息
                    if (!jumpRequested && !skipRequested) {
                        sendJumpMessage(true);
                    }
                    break;
                case 1://广告阶段处理
                    showAdPhase();
                    // With countdownStart 3.0f the button first reads 3, and the first tick comes
                    // 1000 ms later.
                    countdownSeconds = (int) countdownStart;//共倒数countdownStart秒
                    updateSkipText(countdownSeconds);
                    sendEmptyMessageDelayed(5, 1000);
                    break;
                case 2://点击网页广告
                    showWebAd();
                    break;
                case 3://内部自定义href跳转
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    intent.putExtra("jumpappurl",
                            appJumpUrl);
                    // Runtype 2 starts HomeActivity without the fade animation and passes the ad's
                    // in-app target in the jumpappurl extra.
                    startNext(intent, 2);

                    break;
                case 4://统一启动首页APP
                    // launched stops a repeated message 4 from starting another
                    // activity.
                    if (!launched) {
                        Intent intent2;
                        // firstRun is saved as false before leaving, so the next launch counts as
                        // a normal run and may show ads.
                        if (firstRun) {
                            firstRun = false;
                            SharedPreferences settings = AppContext.getContext()
                                    .getSharedPreferences("main", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("firstrun" + DeviceInfo.getPlatformId(), firstRun);
                            editor.commit();
                            // Only this package name opens NewFeatureActivity on the first run;
                            // any other package goes straight to HomeActivity.
                            if ("com.elveza.android.berlin".equals(DeviceInfo
                                    .getAppPackage())) {
                                intent2 = new Intent(SplashActivity.this,
                                        NewFeatureActivity.class);
                            } else {
                                intent2 = new Intent(SplashActivity.this,
                                        HomeActivity.class);

                            }

                        } else {
                            intent2 = new Intent(SplashActivity.this,
                                    HomeActivity.class);
                        }
                        launched = true;
                        // Stops pending countdown ticks so they don't keep updating the button
                        // while this screen is leaving.
                        removeMessages(5);
                        // arg1 comes from sendJumpMessage: 1 fades in, 2 does not.
                        startNext(intent2, msg.arg1);
                        break;
                    }
                    break;

                case 5:
                    if (skipButton != null) {
                        // Trace from 3: the ticks give 2, then 1, then 0; at 0 message 0 is sent
                        // at once instead of another tick, so the ad stays about three seconds.
                        if (countdownSeconds >= 0) {
                            countdownSeconds--;
                            updateSkipText(countdownSeconds);
                            if (countdownSeconds == 0) {
                                sendEmptyMessage(0);
                            } else {
                                sendEmptyMessageDelayed(5, delayMs * 2);
                            }
                        } else {
                            // A tick that arrives after the count has gone negative only shows the
                            // plain skip label and schedules no further tick.
                            updateSkipText(-1);
                        }
                    }

                    break;
                case 6:
                    if (isFinishing()) {
                        return;
                    }
                    // msg.obj carries the decoded Movie; null counts as a failed load.
                    if (msg.obj != null) {
                        Movie movie = (Movie) msg.obj;
                        adGifView.setMovie(movie);
                    } else {
                        Log.e(TAG, "load gif ad failed,show logo");
                        // Cancels the pending ad-phase start and countdown, goes back to the
                        // startup image and jumps after one second.
                        handler.removeMessages(1);
                        handler.removeMessages(5);
                        showStartupImage();
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 7:
                    // The load runs on a background thread, so the result may arrive after the
                    // activity has started finishing.
                    if (isFinishing()) {
                        return;
                    }
                    File file = (File) msg.obj;
                    if (file != null) {
                        // An OutOfMemoryError while decoding is caught, so a large image leaves
                        // the ad view empty rather than ending the launch.
                        try {
                            logger.info("show splash image : "+file.getAbsolutePath());
                            BitmapUtils.displayImage(file, adGifView);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean isTranslucentSupport() {
        //splash，主题不需要透明状态栏
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app already has a task, a launcher tap ends here, so the task returns to its
        // existing screens and none of the startup work below runs.
        if (isLauncherEntry()) {
            //已有任务栈时从桌面图标再次进入，直接结束
            finish();
        } else {
            ModuleRouter.getModule(H5Module.class).getInitializer().init();
            startTime = System.currentTimeMillis();
            LogEventSession.getInstance().start();
            // These config loads run off the main thread, and a failure in the speed-measurement
            // init is logged without stopping the thread.
            new Thread(new Runnable() {
                public void run() {
                    Long starTime = System.currentTimeMillis();
                    logger.info("AppConfig init start");
                    HomeConfigManager.load();
                    logger.info("home page config load finished");
                    HomeModuleManager.getInstance();
                    ConfigPreloader.preload();
                    logger.info("AppConfig init success cost:" + (System.currentTimeMillis() - starTime));
                    try {
                        logger.info("NetworkSpeedMeasurement starting init!");
                        NetworkSpeedMeasurement.getInstance().initialize();
                        logger.info("NetworkSpeedMeasurement end init!");
                    } catch (Exception e) {
                        logger.error("NetworkSpeedMeasurement init error", e);
                    }
                }
            }, "splash-load-config-thread").start();
            SharedPreferences settings = AppContext.getContext()
                    .getSharedPreferences("main", Context.MODE_PRIVATE);
            // Missing key means first run; the key is suffixed with the platform id.
            firstRun = settings.getBoolean(
                    "firstrun" + DeviceInfo.getPlatformId(), true);
            PermissionManager2.setServerIsFee(true);
            LaunchTracker.track();

            setContentView(R.layout.app_activity_welcome);
            //全屏显示
            enterFullScreen();
            AppConfigManager.initAppConfig();
            AppConfigManager.loadBrokerNames();
            AppConfigManager.loadWarrantIssuers();
            AppConfigManager.updateRelatedBonds();
            AppConfigManager.updateHkMarginTargets();

            try {
                String channel = DeviceInfo.getChannel();
                if (!TextUtils.isEmpty(channel)) {
                    // Only one specific channel value shows the extra logo; any exception from the
                    // channel lookup is printed and the screen carries on.
                    if (channel.equals("GoAPKMarket9")) {
                        ImageView imageView = (ImageView) findViewById(R.id.sanfang_logo);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logoLayout = (LinearLayout) findViewById(R.id.logo_layout);
            startupFrame = (FrameLayout) findViewById(R.id.fl_startup);
            advLayout = (RelativeLayout) findViewById(R.id.adv_layout);
            advLayout.setOnClickListener(this);
            webviewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
            adGifView = (GifView) findViewById(R.id.adv_img);
            startupImage = (ImageView) findViewById(R.id.iv_startupimage);
            bottomLogo = (ImageView) findViewById(R.id.iv_ad_bottom_logo);
            skipLayout = (RelativeLayout) findViewById(R.id.rl_skip_buttom);
            skipButton = (Button) findViewById(R.id.btn_skip);
            skipButton.setOnClickListener(this);
            skipLayout.setOnClickListener(this);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);

            ((TextView) findViewById(R.id.tv_all_rights_reserved)).setText(RemoteConfigManager.getInstance().getRightsReserved());

            // The startup image or logo is shown before the permission wait, so the screen is
            // never blank.
            showStartupImage();

            // Below API 23 startup continues at once; from API 23 the handler is given to the base
            // class, and initStartup runs when that handler gets a message.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                initStartup();
            } else {
                setPermissinsHandler(permissionHandler);
            }

        }
    }

    /**
     * 不是任务根且由桌面图标启动时返回true
     */
    private boolean isLauncherEntry() {
        boolean isLauncher = false;
        // A task-root activity always goes through the full launch, whatever its intent.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null
                    && Intent.ACTION_MAIN.equals(intent.getAction())
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                isLauncher = true;
            }
        }
        return isLauncher;
    }

    private Handler permissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs initStartup for any message, whatever its what value.
            initStartup();
        }
    };

    /**
     * 初始化启动页
     */
    private void initStartup() {
        LogUtil.info(TAG, "initStartup begin");
        FallgroundManager.start();
        //上传已安装应用信息
        if (EmSEConfig.shouldUploadAppList.get()) {
            AppInfoUploader.uploadIfDue();
        }

        // True when today's show count or the minimum interval blocks a new ad.
        Boolean adRecentlyShown = false;
        Calendar last = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("main", Context.MODE_PRIVATE);

        int showCount = 0;
        try {
            long lastShowTime = sharedPreferences.getLong("lastShowAdTime", 0);
            long nowlong = System.currentTimeMillis();

            showCount = sharedPreferences.getInt("showAdCount",0);

            last.setTime(new Date(lastShowTime));
            //上次展示不是今天时，计数重置
            if (last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                    || last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                showCount = 0;
            }

            // Example: max 3 per day and an interval of 30 (minutes, scaled to ms): a count of 3
            // blocks, and a last show 10 minutes ago blocks because 600000 is not above 1800000. A
            // clock set back, with now not after the last show, does not block.
            if (showCount >= RemoteConfigManager.getInstance().getStartupShowMaxTimes()
                    || (!(nowlong - lastShowTime > (RemoteConfigManager.getInstance().getStartupUnShowMaxDuration() * 60 * 1000) || nowlong <= lastShowTime))) {
                adRecentlyShown = true;
            }
        } catch (Throwable t) {
            // 读取失败时按可以展示处理
        }

        // The limit only applies while the remote flag limitAdShowCount is on.
        if (HomeConfig.limitAdShowCount.get() && adRecentlyShown) {
            handler.sendEmptyMessageDelayed(0, delayMs);
            LogUtil.info(TAG, "initStartup end unShow startup ad");
        } else {
            // No ad is shown on the very first run.
            if (!firstRun) {
                MarketAdResponse response = AdTracker.getAdResponse("app_startup", 1);
                // When the first response is null or its cache has expired, a second request is
                // made with mode 2; only the first response decides this launch.
                if (response == null || !response.isCacheValid()) {
                    AdTracker.getAdResponse("app_startup", 2);
                }
                if (response != null) {
                    MarketAdResponse.AdPosition adPosition = response.getAdPosition("app_startup_ad");
                    if (adPosition != null && !CollectionUtil.isEmpty(adPosition.getAdlist())) {
                        MarketAdResponse.AdItem item = adPosition.getAdlist().get(0);
                        String url = AdItemResolver.getImageUrl(adPosition, item);
                        url = AdTracker.processUrl(url);
                        if (item != null && !TextUtils.isEmpty(url)) {
                            String savePath = SplashCacheStore.getInstance().getSavePath(url, 0);
                            boolean isAdvDownload = SplashCacheStore.getInstance().isDownloaded(savePath);
                            LogUtil.debug("AppConfigManager", "advDownloaded: " + isAdvDownload + "    url:" + url);
                            if (isAdvDownload) {
                                String jumpurl = item.getJumpurl();
                                if (jumpurl != null) {
                                    // Any target starting with http is opened in the web view;
                                    // every other value is treated as an in-app target.
                                    if (jumpurl.startsWith("http")) {
                                        httpJumpUrl = jumpurl;
                                    } else {
                                        appJumpUrl = jumpurl;
                                    }
                                }
                                SplashCacheStore.getInstance().markUsed(savePath);
                                // Loaders are registered once, GIF before image; the background
                                // thread stops at the first loader whose load returns true.
                                if (CollectionUtil.isEmpty(adHandlers)) {
                                    adHandlers.add(new GifAdLoader(handler));
                                    adHandlers.add(new ImageAdLoader(handler));
                                }
                                final File file = new File(savePath);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (SplashAdLoader handler : adHandlers) {
                                            if (handler.load(file)) {
                                                break;
                                            }
                                        }
                                    }
                                }, "splash-ad-thread").start();

                                // The show time and count are saved as soon as the ad is chosen,
                                // before it is shown, so the limits above count this launch.
                                AdManager.getInstance().saveLastShowTime(System.currentTimeMillis());

                                SharedPreferences.Editor localEditor =
                                        sharedPreferences.edit().putLong("lastShowAdTime", System.currentTimeMillis());
                                localEditor.putInt("showAdCount",showCount+1).commit();

                                // Returning here skips the plain jump below; the ad's countdown or
                                // a user action ends the splash instead.
                                handler.sendEmptyMessage(1);//广告阶段处理
                                LogUtil.info(TAG, "initStartup end show startup ad");
                                return;
                            } else {
                                // gif广告只在wifi环境下下载
                                if (url != null && (!url.endsWith(".gif")
                                        || NetworkUtil.isWifi(this))) {
                                    SplashCacheStore.getInstance().download(url, 0);
                                }
                                LogUtil.info(TAG, "initStartup end download startup ad");
                            }
                        }
                    }
                }
            }
            // Every path that did not start the ad phase jumps after delayMs.
            handler.sendEmptyMessageDelayed(0, delayMs);
        }
    }

    /**
     * 处理跳转
     *
     * @param intent
     * @param runtype 1：使用淡入动画跳转；其它：直接跳转
     */
    private void startNext(Intent intent, int runtype) {
        try {
            if (intent != null) {
                startActivity(intent);
                // Only runtype 1 adds the fade; 2 starts with no extra animation.
                if (runtype == 1) {
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
                // The broadcast is limited to this package by setPackage, then this screen
                // finishes.
                Intent broadCastIntent = new Intent("com.elveza.berlin.multidex.finish");
                broadCastIntent.setPackage(getPackageName());
                sendBroadcast(broadCastIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示启动图
     */
    private void showStartupImage() {
        String imageurl = RemoteConfigManager.getInstance().getStartupImageUrl();
        if (!TextUtils.isEmpty(imageurl)) {
            // The second argument 1 differs from the 0 used for ad files.
            String savePath = SplashCacheStore.getInstance().getSavePath(imageurl, 1);
            boolean isStartUpImageDownload = SplashCacheStore.getInstance().isDownloaded(savePath);
            LogUtil.debug("AppConfigManager", "isStartUpImageDownload: " + isStartUpImageDownload);
            if (isStartUpImageDownload) {
                // Shows the startup frame only when the image is already on disk; if not, or if no
                // URL is set, the logo layout is shown.
                startupFrame.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.GONE);

                SplashCacheStore.getInstance().markUsed(savePath);
                BitmapUtils.displayImage(new File(savePath), startupImage);
            } else {
                logoLayout.setVisibility(View.VISIBLE);
                startupFrame.setVisibility(View.GONE);
            }
        } else {
            logoLayout.setVisibility(View.VISIBLE);
            startupFrame.setVisibility(View.GONE);
        }
        // Both ad layers stay hidden until the ad phase or the web ad starts.
        advLayout.setVisibility(View.GONE);
        webviewLayout.setVisibility(View.GONE);
    }

    /**
     * 显示广告阶段UI处理
     */
    private void showAdPhase() {
        logoLayout.setVisibility(View.GONE);
        startupFrame.setVisibility(View.GONE);
        advLayout.setVisibility(View.VISIBLE);
        webviewLayout.setVisibility(View.GONE);
        // The ad phase uses its own bottom logo drawable.
        bottomLogo.setImageResource(R.drawable.start_bottom_ad_logo);
    }

    /**
     * 显示网页广告
     */
    private void showWebAd() {
        if (isFinishing())
            return;
        // 显示网页广告时，全屏要变成非全屏显示
        exitFullScreen();

        // 进入网页浏览页
        advLayout.setVisibility(View.GONE);
        logoLayout.setVisibility(View.GONE);
        startupFrame.setVisibility(View.GONE);
        webviewLayout.setVisibility(View.VISIBLE);
        // The web fragment and its back listener are made once and reused, while the URL argument
        // is set again on every call.
        if (webFragment == null) {
            webFragment = ModuleRouter.getModule(H5Module.class).createWebFragment();
            webFragment.setOnBackButtonClickListener(new OnBackButtonClickListener() {
                @Override
                public boolean onBack() {
                    // 跳过广告页,终止同时进首页逻辑
                    sendJumpMessage(false);
                    return true;
                }
            });

        }
        Bundle args = new Bundle();
        httpJumpUrl = NumberFormatUtil.formatUrl(httpJumpUrl);
        args.putString("url", httpJumpUrl);
        webFragment.setArguments(args);
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.webview_layout, webFragment, "webH5").commitAllowingStateLoss();
        }
    }

    /**
     * 发送跳转的消息
     *
     * @param fromad true:正常跳转，使用淡入动画 false：从网页广告返回时跳转
     */
    private void sendJumpMessage(boolean fromad) {
        Message msg = handler.obtainMessage();
        msg.what = 4;
        // arg1 carries the startNext runtype: true maps to 1, false to 2.
        msg.arg1 = fromad ? 1 : 2;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through web history only while the web ad is visible after an ad click;
            // in all other cases it skips the splash.
            if (webFragment != null && webFragment.isVisible() && jumpRequested) {
                try {
                    webFragment.goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                skipSplash();
            }
        } else {
            // Only the back key is consumed here; every other key goes to the base class.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_skip) {
            skipSplash();
        } else if (id == R.id.rl_skip_buttom) {
            skipSplash();
        } else if (id == R.id.adv_layout) {
            // The in-app target wins only when it is set and CustomURL can handle it; if neither
            // target qualifies the click is ignored and jumpRequested stays false.
            if (!jumpRequested) {//防止同时触发跳转
                if (!TextUtils.isEmpty(appJumpUrl) && CustomURL.canHandle(appJumpUrl)) {//内跳地址优先的逻辑
                    jumpRequested = true;
                    handler.sendEmptyMessage(3);
                } else if (!TextUtils.isEmpty(httpJumpUrl)) {
                    jumpRequested = true;
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startTime 0 means onCreate took the early finish branch, so none of the launch cleanup
        // or reporting applies.
        if (startTime == 0L) {
            return;
        }
        PermissionManager2.setServerIsFee(false);

        //清理TradeConfigStore 类
        TradeConfigStore.getInstance().resetInstance();

        try {
            EmAppBootEventInfo bootEventInfo = new EmAppBootEventInfo(AccountManager.user.getUID());
            // Spend time runs from onCreate to this destroy; any exception while building or
            // sending the report is swallowed.
            bootEventInfo.setSpendTime(System.currentTimeMillis() - startTime);
            EventReporter.report(bootEventInfo);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 更新跳过时的文案
     *
     * @param second 剩余秒数，小于0时只显示【跳过】
     */
    private void updateSkipText(int second) {
        SpannableStringBuilder builder;
        if (second < 0) {
            builder = new SpannableStringBuilder("跳过 ");
            builder.setSpan(whiteSpan, 0, "跳过 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String tmpstr = "跳过 " + second;
            builder = new SpannableStringBuilder(tmpstr);
            // Example: second 3 gives "跳过 3" of length 4; white covers indexes 0 and 1, the two
            // label characters, and orange covers 2 to 4, the space and digit.
            builder.setSpan(whiteSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(orangeSpan, 2, tmpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        skipButton.setText(builder);
    }

    private void skipSplash() {
        // Also blocks the countdown's automatic jump, since message 0 checks skipRequested.
        if (!skipRequested) {//只能跳转一次
            skipRequested = true;
            sendJumpMessage(true);
        }
    }

    /**
     * 进入全屏模式
     */
    private void enterFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏模式
     */
    private void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Removes only the fullscreen bit and keeps the other window flags; the no-limits layout
        // flag is cleared as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
