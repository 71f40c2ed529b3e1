/*
 * Runs the app's bottom-tab home screen: five plugin modules supply the fragments for five tab
 * buttons, and a module's position in the list is its tab index. Tab changes go from click
 * listeners into fragment transactions that hide the old fragment and add or show the new one. At
 * creation the activity wires modules, tab clicks and a connectivity receiver, and picks the first
 * tab from the launching intent. It also starts background data loading, schedules auto-login when
 * it is enabled, and asks for an update check whose answer comes back later through EventBus. Deep
 * links that arrive later are flagged in onNewIntent and handled in onResume, which also syncs
 * server time until it succeeds, sends a refresh broadcast after long background stays and starts
 * the message count service.
 */
package com.elveza.android.berlin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.account.AccountService;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.fragment.HomeFragmentOld;
import com.elveza.android.berlin.ui.home.HomeAdScheduler;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.broadcast.ConnectReceiver;
import com.elveza.android.data.DataBundle;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.logevent.LogEventSession;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.message.MessageCountService;
import com.elveza.android.network.error.NetErrorHandler;
import com.elveza.android.news.fragment.NewsHomeFragment;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.android.push.PushManager;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.servertime.ServerTimeProtocol;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteHomeFragment;
import com.elveza.android.update.ApkUpdater;
import com.elveza.android.update.NSM_MemoryAndSystemActivity;
import com.elveza.android.update.UpdateHelper;
import com.elveza.android.update.UpdateUtils;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.AppStateUtil;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.ShortcutUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.TimeManager;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.LogUtils;
import com.elveza.home.bean.SilenceUpdateData;
import com.elveza.home.config.HomeConfig;
import com.elveza.library.cache.db.DbCache;
import com.elveza.plugin.BasePlugin;
import com.elveza.plugin.PluginCallback;
import com.elveza.plugin.PluginHost;
import com.elveza.plugin.factory.PluginFactory;
import com.elveza.push.PushListenerFactory;
import com.elveza.service.more.api.MoreService;
import com.elveza.service.more.bean.UpdateInfoResponse;
import com.elveza.service.more.event.MoreEvent;
import com.elveza.stock.module.StockModuleProvider;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.xml.outer.EmOuterXmlManager;
import com.elveza.threadpool.EMThreadFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as PluginHost for every module, so modules can ask it to switch tabs through
 * onTabRequested.
 */
public class HomeActivity extends BaseActivity implements PluginHost {

    private static LogUtils.Logger logger = LogUtils.getLogger("Main");

    /**
     * Set only in the success callback, so a failed or unanswered request is sent again on the
     * next onResume.
     */
    private boolean serverTimeSynced = false;

    private ConnectReceiver connectReceiver;

    /**
     * Index of the visible tab; it indexes tabButtons, tabFragments and modules alike.
     */
    private int currentTab;
    // 各子Activity,也即标签按钮的ID
    private int[] tabButtonIds = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn6};//也是显示页面
    // 用于管理标签对应的Fragment
    private Fragment[] tabFragments = new Fragment[tabButtonIds.length];//页面个数
    // 子Activity(即标签)
    public LinearLayout[] tabButtons = new LinearLayout[tabButtonIds.length];
    /**
     * Filled in by clearUserGuideFlag during onDestroy.
     */
    private SharedPreferences userGuidePrefs;
    // 保存服务器返回的日期
    private Handler logDateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created on the thread that builds the activity, so the socket job's success callback
            // hands the date over here and the preferences write happens on that thread.
            String logDate = msg.getData().getString("log_date");
            SharedPreferences.Editor editor = getSharedPreferences("log_info", Context.MODE_PRIVATE).edit();
            editor.putString("log_date", logDate);
            editor.commit();
        }
    };
    // 自选股是否需要刷新
    private boolean needRefresh = false;
    // 自动刷新时间间隔
    private final int autoRefreshInterval = 600000;
    // 最后一次app退到后台的时间
    private long lastStopTime;
    // 退出间隔
    private Long lastBackPressTime = 0L;
    /**
     * Window in milliseconds within which a second back press on the first tab exits the app.
     */
    private final int backPressInterval = 2000;
    /**
     * Order matters: entry i supplies the fragment for tab i and is the target of that tab's
     * visibility and click handling.
     */
    private List<PluginCallback> modules = new ArrayList<>();
    /**
     * Written by openQuotePage together with pendingQuoteSelect; recreateFragment clears only the
     * select flag.
     */
    private int pendingQuoteIndex = 10100;
    private boolean pendingQuoteSelect = false;
    //news首页标题栏传值
    public boolean newsCurrentFlag = false;

    /**
     * The value counts only when the news plugin is next created in initModules or when
     * recreateFragment prepares arguments for a NewsHomeFragment that is not yet added.
     */
    public void setNewsCurrentFlag(boolean newsCurrentFlag) {
        this.newsCurrentFlag = newsCurrentFlag;
    }

    @Override
    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        setContentView(R.layout.activity_em_home);

        // Modules must exist before anything else here, because tab fragments, URI parsing and the
        // plugin loop below all index into them.
        initModules();
        bindTabClicks();
        registerConnectReceiver();
        try {
            // Must run before initStartupTasks, because checkInitialLaunch reads the widget flag
            // this step sets; any exception closes the activity.
            checkWidgetLaunch();
        } catch (Exception e) {
            finish();
            return;
        }
        initStartupTasks();
        PushManager.restartPush(false, PushListenerFactory.create(AccountManager.accountInfo));
        // The initial tab is the first module whose parseResultUri accepts the launching intent,
        // or tab 0 when none does.
        int startIndex = 0;
        try {
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).parseResultUri(getIntent()) != null) {
                    startIndex = i;
                    break;
                }
            }

            // A /tab alias link is saved on the intent with fromOnNewIntent set, so the first
            // onResume dispatches it to the modules just as it does for a later intent.
            String scheme = getInvokeUrlFromIntent(getIntent());
            if (scheme != null) {
                getIntent().putExtra("CONTEXT_KEY_INVOKE_URL", scheme);
                getIntent().putExtra("fromOnNewIntent", true);
            } else if (!TextUtils.isEmpty(getIntent().getStringExtra("jumpappurl"))) {
                JumpUtil.jumpTo(this, getIntent().getStringExtra("jumpappurl"));
            }
        } catch (Exception e) {
            finish();
            return;
        }
        // If a module URI check or the alias lookup threw, the activity has already finished and
        // this is never reached.
        showInitialTab(startIndex);
        NSM_MemoryAndSystemActivity.init();
        NSM_MemoryAndSystemActivity.startMonitor();
        showNotificationRemind();
        LogEventSession.init(DeviceInfo.getChannelId());

        // Every module, including the one on the visible tab, gets onPause right after the first
        // tab is shown.
        for (PluginCallback plugin : modules) {
            plugin.onPause();
        }
        // The request id is kept so onEventMainThread can pick out this check's answer among other
        // MoreEvent posts.
        updateRequestId = MoreService.getInstance().checkUpdate(UpdateUtils.getUpdateRequest()).requestId;
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onSetStatusBar(Activity context) {
        // When translucent status bars are supported, the bar color is set to 0 with no extra
        // view.
        if (isTranslucentSupport()) {
            StatusBarUtil.setStatusBarColor(this, 0, null);
        }
    }

    /**
     * 加载所有模块
     */
    private void initModules() {
        // Builds five plugins in the fixed tab order, lifecycle, news, stock, quote and fallback
        // lifecycle, then gives each this activity as host; recreateFragment runs it again after
        // clearing the list.
        PluginCallback lifecycleModule = ModuleRouter.getModule(PluginFactory.class).createLifecycle();
        modules.add(lifecycleModule);
        PluginCallback newsModule = ModuleRouter.getModule(NewsPageProvider.class).createPlugin(newsCurrentFlag);
        modules.add(newsModule);
        PluginCallback mainModule = ModuleRouter.getModule(StockModuleProvider.class).createStockPlugin(this);
        modules.add(mainModule);
        mainModule = ModuleRouter.getModule(StockModuleProvider.class).createQuotePlugin(this);
        modules.add(mainModule);
        lifecycleModule = ModuleRouter.getModule(PluginFactory.class).createFallbackLifecycle();
        modules.add(lifecycleModule);

        for (PluginCallback plugin : modules) {
            plugin.setHost(this);
        }
    }

    /**
     * 主页选择栏和各显示界面
     */
    private void bindTabClicks() {
        // Each button's listener captures its own index; selectTab and the back key reach tab
        // switching through performClick on these same listeners.
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i] = (LinearLayout) findViewById(tabButtonIds[i]);
            final int index = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // A click on the tab that is already selected does nothing, so no transaction
                    // or log event is produced.
                    if (!tabButtons[index].isSelected()) {
                        for (int i = 0; i < tabButtons.length; i++) {
                            tabButtons[i].setSelected(false);
                        }
                        tabButtons[index].setSelected(true);

                        EMLogEvent.log(arg0, ActionEvent.TAB_EVENTS[index]);

                        // Cleared again inside switchFragment, after the visibility callbacks have
                        // run.
                        BasePlugin.sEnabled = false;
                        switchFragment(currentTab, index);
                    }
                }
            });
        }
    }

    /**
     * 提醒开启通知权限
     */
    private void showNotificationRemind() {
        // 这里判断开关的状态
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The stored reminder time is 0 when no reminder was ever shown.
        Long lastRemindTime = PrefsUtil.getLong("last_remind_time", 0L);
        Long now = System.currentTimeMillis();
        // Integer division gives whole days, for example 29 days and 23 hours gives 29 and does
        // not re-trigger the reminder, while exactly 30 days does.
        Long diff = (now - lastRemindTime) / (1000 * 60 * 60 * 24);
        // The dialog appears only while notifications are off and either it was never shown or at
        // least 30 whole days have passed.
        if (!notificationManager.areNotificationsEnabled() && (lastRemindTime == 0 || diff >= 30)) {
            DialogUtils.showTwoButtonDialog(this, "系统提示",
                    "检测到您还未开启消息提醒功能，开启后您将第一时间获得重大财经资讯推送。", "前去开启", "下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system app-details screen for this package, where the user
                            // can turn notifications on.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // Saved when the dialog is shown, whichever button the user picks, so declining also
            // starts the 30-day wait.
            PrefsUtil.putLong("last_remind_time", now);
        }
    }

    /**
     * 从服务器取时间
     */
    private void syncServerTime() {
        // Sends the server time protocol over the socket job framework; nothing is sent once a
        // reply has been received.
        if (!serverTimeSynced) {
            SocketJobBuilder
                    .create(new ServerTimeProtocol(), "HomeActivity-P5023[ForServerTime]")
                    .request(new DataBundle())
                    .onSuccess(new JobCallback() {
                        @Override
                        public void run(Job job) {
                            DataBundle bundle = job.getResponse();

                            serverTimeSynced = true;
                            // The server date is passed to TimeManager together with the server
                            // time and is also stored as text under log_date through
                            // logDateHandler.
                            int serverTime = bundle
                                    .get(ServerTimeProtocol.SERVER_DATE).intValue();
                            TimeManager.setServerTime(serverTime, bundle
                                    .get(ServerTimeProtocol.SERVER_TIME).intValue());

                            Message message = new Message();
                            Bundle bundleInfo = new Bundle();
                            bundleInfo.putString("log_date", String
                                    .valueOf(serverTime));
                            message.setData(bundleInfo);

                            logDateHandler.sendMessage(message);
                        }
                    }).build().start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // setIntent below makes getIntent return the new intent, and the fromOnNewIntent flag
        // tells the following onResume to look for a link in it.
        super.onNewIntent(intent);
        try {
            if (intent != null) {
                intent.putExtra("fromOnNewIntent", true);
            }
            setIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the alias target only for a URI whose path starts with /tab and whose CustomURL
     * match uses an AliasHandler; in any other case it returns null.
     */
    private String getInvokeUrlFromIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            String scheme = null;
            // The URI is read from getIntent(), and every caller here passes getIntent() as the
            // argument.
            Uri uri = getIntent().getData();
            if (uri.getPath().startsWith("/tab")) {
                CustomURL url = CustomURL.getMatchedCustomURL(uri.toString());
                if (url != null && url.getHandler() instanceof CustomURL.AliasHandler) {
                    CustomURL.AliasHandler aliasHandler = (CustomURL.AliasHandler) url.getHandler();
                    scheme = Uri.parse(aliasHandler.getTargetUrl()).toString();
                }
            }
            return scheme;
        }
        return null;
    }

    /**
     * Stops at the first module whose canHandleUrl returns true, so later modules are not asked;
     * an empty or null URL gives false.
     */
    private boolean dispatchInvokeUrl(String invokeUrl) {
        if (!TextUtils.isEmpty(invokeUrl)) {
            for (PluginCallback plugin : modules) {
                if (plugin.canHandleUrl(invokeUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载主页布局
     *
     * @param index
     */
    private void showInitialTab(int index) {
        // The first tab uses replace, and executePendingTransactions runs it now, so the fragment
        // is attached before the button is marked and currentTab is set.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_main_content, getTabFragment(index))
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        tabButtons[index].setSelected(true);
        currentTab = index;
    }

    /**
     * Goes through the button's click listener, so choosing the tab that is already selected does
     * nothing.
     */
    public void selectTab(int tab) {
        tabButtons[tab].performClick();
    }

    /**
     * 切换Fragment
     *
     * @param from
     * @param to
     */
    private void switchFragment(int from, int to) {
        // Logs both indexes and their cached fragments; a slot still null prints as null here.
        logger.log("switchFragment==>>>from" + from + ":" + tabFragments[from]
                + "=======>>>>>to" + to + ":" + tabFragments[to]);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // A fragment that was never added is added to the container, while one that was added
        // before is only shown again, so its instance and state stay in memory.
        if (!getTabFragment(to).isAdded()) {
            // 先判断是否被add过
            transaction.hide(getTabFragment(from))
                    .add(R.id.tab_main_content, getTabFragment(to)).commitAllowingStateLoss();
            // A tab added for the first time is told that it shows once it is added, as one
            // shown again is (the quote tab starts its page's list then).
            getSupportFragmentManager().executePendingTransactions();
            notifyModuleVisibility(to, true);
            // Tabs 2 and 3 are left out of the manual onPause and onResume calls; for example
            // going from tab 0 to tab 3 pauses fragment 0 and does not resume fragment 3 by hand.
            if ((from < 2 || from > 3)) {
                getTabFragment(from).onPause();
            }
        } else {
            transaction.hide(getTabFragment(from)).show(getTabFragment(to)).commitAllowingStateLoss();
            notifyModuleVisibility(to, true);
            if ((from < 2 || from > 3)) {
                getTabFragment(from).onPause();
            }
            if (to < 2 || to > 3) {
                getTabFragment(to).onResume();
            }

        }
        BasePlugin.sEnabled = false;
        // The tab being left is told it is hidden only after the new tab got its visible callback.
        notifyModuleVisibility(from, false);

        // currentTab changes only after the transaction was committed, so the from index above
        // still points to the hidden tab.
        currentTab = to;
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * super is not called, so the framework writes no view or fragment state into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Creates each tab's fragment lazily from its module and caches it; recreateFragment can clear
     * a cached news fragment so it is made again.
     */
    private Fragment getTabFragment(int tab) {
        if (tabFragments[tab] == null) {
            tabFragments[tab] = createFragment(tab);
        }
        return tabFragments[tab];
    }

    /**
     * Requires the tab 3 fragment to be a QuoteHomeFragment, since the cast after the tab switch
     * would fail otherwise.
     */
    public void openQuotePage(int index) {
        pendingQuoteIndex = index;
        pendingQuoteSelect = true;
        // Selecting through the click path first makes sure the quote fragment exists and is added
        // before navigateTo is called on it.
        selectTab(3);
        ((QuoteHomeFragment) getTabFragment(3)).navigateTo(index);
    }

    /**
     * 根据值改变页签
     *
     * @param index
     */
    public void selectTabAndSwitch(int index) {
        // Unlike a button click, this goes through recreateFragment, which rebuilds a tab that was
        // already added instead of just showing it.
        if (!tabButtons[index].isSelected()) {
            for (int i = 0; i < tabButtons.length; i++) {
                tabButtons[i].setSelected(false);
            }
            tabButtons[index].setSelected(true);
            recreateFragment(currentTab, index);
            EMLogEvent.log(this, ActionEvent.TAB_EVENTS[index]);
        }

    }

    /**
     * 页签的点击事件
     * 和指定值去改变页签改变的效果
     */
    public void selectTabFromClick(int index) {
        // Same as selectTabAndSwitch except that the log event is sent before the fragment is
        // rebuilt.
        if (!tabButtons[index].isSelected()) {
            for (int i = 0; i < tabButtons.length; i++) {
                tabButtons[i].setSelected(false);
            }
            tabButtons[index].setSelected(true);
            EMLogEvent.log(this, ActionEvent.TAB_EVENTS[index]);
            recreateFragment(currentTab, index);
        }
    }

    /**
     * 改变fragment
     *
     * @param from
     * @param to
     */
    public void recreateFragment(int from, int to) {
        // The old tab is hidden and the target fragment is added in one transaction, which is then
        // run at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Log.i("HomeActivity", "getFragment(to).isAdded()---------" + getTabFragment(to).isAdded());
        // For a target that is already added, it is removed and its onDestroy is called directly;
        // only a NewsHomeFragment loses its cache slot, so just that tab gets a new instance built
        // from the rebuilt modules.
        if (getTabFragment(to).isAdded()) {
            transaction.remove(getTabFragment(to));
            getTabFragment(to).onDestroy();
            if(tabFragments[to] != null && tabFragments[to] instanceof NewsHomeFragment) {
                tabFragments[to] = null;
            }
            // Rebuilding the list creates new plugin objects, so the news plugin picks up the
            // current newsCurrentFlag; onTabRequested no longer finds the old plugin objects.
            modules.clear();
            initModules();
        }else if(getTabFragment(to) != null && getTabFragment(to) instanceof NewsHomeFragment) {
            Bundle bundle = new Bundle();
            bundle.putInt("titlebar_flag", 1);
            if(newsCurrentFlag) {
                bundle.putInt("mCurrent", 1);
            }else {
                bundle.putInt("mCurrent", 0);
            }
            ((NewsHomeFragment)getTabFragment(to)).setArguments(bundle);
        }
        transaction.hide(getTabFragment(from))
                .add(R.id.tab_main_content, getTabFragment(to)).commitAllowingStateLoss();
        // Clears the quote select flag set by openQuotePage once any tab was rebuilt.
        pendingQuoteSelect = false;
        currentTab = to;
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * 由对应模块提供Fragment,没有时使用HomeFragmentOld
     *
     * @param index
     * @return
     */
    public Fragment createFragment(int index) {
        // When the module returns no fragment, a HomeFragmentOld takes the tab's place.
        Fragment fragment = modules.get(index).getFragment();
        return fragment == null ? new HomeFragmentOld() : fragment;
    }

    @Override
    protected void onDestroy() {
        // All cleanup shares one try block, so an exception in one step skips the remaining steps
        // and is only logged.
        try {
            super.onDestroy();
            LogUtil.info("HomeActivity", "onDestroy");
            // Each plugin is detached from this host before onStop, and the list is emptied
            // afterwards.
            for (PluginCallback plugin : modules) {
                plugin.setHost(null);
                plugin.onStop();
            }
            modules.clear();
            HomeAdScheduler.getInstance().remove("key_gif_interval_handler");
            clearUserGuideFlag();
            // The receiver field is set in registerConnectReceiver during onCreate; the null check
            // covers an onCreate that ended before that.
            if (connectReceiver != null) {
                unregisterReceiver(connectReceiver);
            }
            HomeConfig.release();
            HomeModuleManager.getInstance().resetInstance();
            DbCache.close();
            stopMessageService();

            ApkUpdater.getInstance().cancel();

            ModuleRouter.getModule(H5Module.class).getManager().release();
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogHelper.error(e);
        }
    }

    /**
     * 启动后台初始化任务并处理登录
     */
    public void initStartupTasks() {
        // 程序启动提取当天股票名称和代码到内存
        EMThreadFactory.newThread().start(new Runnable() {

            @Override
            public void run() {

                // Stock table loading, outer XML setup and the vacation list run on a new worker
                // thread, off the main thread.
                StockDataBaseHelper.getInstance().updateStockTableData(HomeActivity.this);
                EmOuterXmlManager.init(HomeActivity.this);
                TimeManager.initVacationList(HomeActivity.this);
                /**添加快捷桌面际-----------start*/
                SharedPreferences preferences = getSharedPreferences(
                        "addShortcut", Context.MODE_PRIVATE);
                boolean hasShortCut = preferences.getBoolean("hasShortCut",
                        false);
                // The flag is committed before the shortcut is added, so the shortcut is requested
                // only on the first run where the flag was false.
                if (!hasShortCut) {
                    preferences.edit().putBoolean("hasShortCut", true)
                            .commit();

                    // The shortcut starts SplashActivity as a launcher MAIN intent, not this
                    // activity.
                    Intent shortcutIntent = new Intent("android.intent.action.MAIN");
                    shortcutIntent.setClassName(HomeActivity.this,
                            SplashActivity.class.getName());
                    shortcutIntent
                            .addCategory("android.intent.category.LAUNCHER");
                    ShortcutUtil.addShortcut(HomeActivity.this,
                            getString(R.string.short_cut_name),
                            shortcutIntent, R.drawable.icon);
                }

                /**添加快捷桌面际-----------started*/
            }
        });

        // Runs on the calling thread right away without waiting for the background work above.
        checkInitialLaunch();
    }

    /**
     * 从小部件启动时立即自动登录,否则延迟处理
     */
    private void checkInitialLaunch() {
        // isExiting is true here when checkWidgetLaunch saw a widget launch.
        LogUtil.error("TAG", "@@初次进入软件的初始化操作: fromWidget=" + AppSession.isExiting());

        // A normal launch waits 1200 ms before the login message runs, while a widget launch logs
        // in at once when auto-login is enabled.
        if (!AppSession.isExiting()) {
            loginHandler.sendEmptyMessageDelayed(1, 1200);
        } else {
            logger.log("MyApp.auLogin==>>>" + AccountManager.isAutoLogin());
            if (AccountManager.isAutoLogin()) {
                AccountService.getInstance().autoLogin();
            }
            loginHandler.sendEmptyMessage(0);
        }
    }


    /**
     * 如果是从桌面小窗口启动的,设置 fromWidget 标记
     */
    private void checkWidgetLaunch() {
        // Only the exact value widget in the from extra sets the flag, and a missing extra leaves
        // it unchanged.
        String tag = getIntent().getStringExtra("from");
        if (tag != null && tag.equals("widget")) {
            AppSession.setExiting(true);
        }
    }

    /**
     * Only what 1 is handled: it runs auto-login when enabled and then posts what 0, which has no
     * case here and so ends the chain; onStop also posts its delayed check on this handler.
     */
    Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (AccountManager.isAutoLogin()) {
                        AccountService.getInstance().autoLogin();
                    }
                    loginHandler.sendEmptyMessage(0);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    // ---------------------------------------------------------
    // 注册网络断开监听
    public void registerConnectReceiver() {
        // Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
        // activity.
        LogHelper.info("HomeActivity", "ConnectReceiver registed!");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectReceiver = new ConnectReceiver(
                new ConnectReceiver.ConnectListener() {
                    @Override
                    public void onConnectionChanged(Context context,
                                                    boolean doConnect, boolean isConnected) {
                        // 断网
                        if (!isConnected && doConnect) {
                            NetErrorHandler handler = NetErrorHandler
                                    .getInstance(context);
                            if (handler != null)
                                handler.showMessage(
                                        "似乎已断开与互联网的连接...");
                        }
                    }

                });
        registerReceiver(connectReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        LogUtil.info("HomeActivity", "onResume");
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                // Only an intent marked by onCreate or onNewIntent is checked for links, and the
                // flag is reset below so later resumes do not send the same link again.
                if (intent.getBooleanExtra("fromOnNewIntent", false)) {
                    String scheme = getInvokeUrlFromIntent(getIntent());
                    Uri backupUri = null;
                    for (PluginCallback plugin : modules) {
                        // The first module that gives a non-null URI is kept. When it is non-null,
                        // a share URI wins over the /tab alias.
                        backupUri = plugin.parseShareUri(intent);
                        if (backupUri != null) {
                            break;
                        }
                    }
                    if (backupUri != null) {
                        intent.putExtra("CONTEXT_KEY_INVOKE_URL", backupUri.toString());
                    } else if (scheme != null) {
                        intent.putExtra("CONTEXT_KEY_INVOKE_URL", scheme);
                    }
                    // The link already saved on the intent is sent again here when neither a share
                    // URI nor a /tab alias is found.
                    dispatchInvokeUrl(intent.getStringExtra("CONTEXT_KEY_INVOKE_URL"));
                }
                intent.putExtra("fromOnNewIntent", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called on each resume, but a request is sent only until one succeeds.
        syncServerTime();
        try {
            // An exception thrown by the base class resume is caught and printed so the refresh
            // check and message service below still run.
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // needRefresh is cleared even when the broadcast is skipped, so a short absence does not
        // lead to a refresh on a later resume.
        if (needRefresh) {
            needRefresh = false;
            // With autoRefreshInterval at 600000 ms, an absence of 599999 ms sends nothing and one
            // of 600000 ms or more sends the refresh broadcast.
            if ((System.currentTimeMillis() - lastStopTime) >= autoRefreshInterval) {
                sendBroadcast(new Intent(
                        "com.elveza.android.berlin.action.broadcast.AUTO_REFRESH_WHEN_RETURN_TO_APP"));
            }
        }
        // Started on every resume; it is stopped only in onDestroy.
        startMessageService();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        MessageCountManager.update(this);
    }

    @Override
    protected void onStop() {
        LogUtil.info("HomeActivity", "onStop");
        super.onStop();
        // Waits one second, then counts the app as in the background only if it is no longer in
        // the foreground, so opening another screen of the app does not set needRefresh.
        loginHandler.postDelayed(new Runnable() {
            public void run() {
                if (!AppStateUtil.isAppOnForeground(HomeActivity.this)) {
                    // The stored time is taken at the check, about one second after onStop.
                    lastStopTime = System.currentTimeMillis();
                    needRefresh = true;
                }
            }
        }, 1000);
    }

    // 开启服务
    private void startMessageService() {
        MessageCountService.start();
    }

    private void stopMessageService() {
        MessageCountService.stop();
    }

    private void clearUserGuideFlag() {
        // Resets existUpdate to false in the user_guide preferences as the activity is destroyed.
        userGuidePrefs = this.getSharedPreferences("user_guide", MODE_PRIVATE);
        userGuidePrefs.edit().putBoolean("existUpdate", false).commit();
    }

    // --------------------------------------------------
    // KEY_CODE
    // --------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Once the activity is finishing, every key is consumed and nothing else runs.
        if (isFinishing())
            return true;
        switch (keyCode) {
            // D-pad left and right, menu and search are consumed without any action.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;

            case KeyEvent.KEYCODE_BACK: {
                // Modules get the back key first, in list order, and the first one that returns
                // true ends the handling.
                for (PluginCallback plugin : modules) {
                    if (plugin.onBackPressed()) {
                        return true;
                    }
                }
                // On any tab other than the first, back goes to tab 0 through its button click.
                if (currentTab != 0) {
                    tabButtons[0].performClick();
                    return true;
                } else {
                    //第二次返回
                    Long nowTime = System.currentTimeMillis();
                    // lastBackPressTime starts at 0, so the first press only shows the toast; a
                    // second press 1500 ms later exits, while one 2500 ms later shows the toast
                    // again and restarts the window.
                    if (nowTime - lastBackPressTime <= backPressInterval) {
                        exitApp();
                    } else {
                        Toast.makeText(AppContext.getContext(), "再按一次退出" + PhoneInfoHelper.getExitHintSuffix(AppContext.getContext()), Toast.LENGTH_SHORT)
                                .show();
                        lastBackPressTime = nowTime;
                    }
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        pageEvent.isExiting = true;

        // Resets the widget flag that checkWidgetLaunch may have set, before the session exit.
        AppSession.setExiting(false);
        AppSession.exitClient();
        SharedPreferences preferences = getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
        // Records NeedToDownLoadAppInfo as true in the eastmoney preferences before the activity
        // finishes.
        preferences.edit().putBoolean("NeedToDownLoadAppInfo", true).commit();
        finish();
    }

    // --------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up for D-pad left and right is consumed, matching onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every module gets each result, whatever the request code, so each module must filter its
        // own request codes.
        for (PluginCallback plugin : modules) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void notifyModuleVisibility(int index, boolean visible) {
        try {
            // A tab whose fragment was never created gets no visibility call, and any exception
            // from the module is caught and printed.
            if (tabFragments[index] == null) {
                return;
            }
            PluginCallback callback = modules.get(index);
            callback.onVisibilityChanged(visible);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onTabRequested(PluginCallback plugin) {
        if (plugin != null) {
            // Maps the plugin to its tab by its place in the list; a null plugin or one not in the
            // list is ignored.
            int index = modules.indexOf(plugin);
            if (index >= 0) {
                selectTab(index);
            }
        }
    }

    /**
     * Set from the update check sent in onCreate; events with any other request id are ignored.
     */
    private int updateRequestId;

    /**
     * greenrobot EventBus calls onEventMainThread handlers on the main thread, so the update
     * dialog can be shown directly from here.
     */
    public void onEventMainThread(MoreEvent event) {
        if (event == null) return;
        if (event.requestId == updateRequestId) {
            try {
                UpdateInfoResponse info = (UpdateInfoResponse) event.data;
                // The response is saved before any check, whether or not an upgrade is offered.
                UpdateHelper.saveUpdateInfo(info);
                // An update is shown only when Data exists, CanUpgrade is true and Info exists; in
                // every other case any stored update is cleared.
                if (info.Data != null && info.Data.CanUpgrade && info.Data.Info != null) {
                    UpdateInfoResponse.Info updateInfo = info.Data.Info;
                    SilenceUpdateData data = new SilenceUpdateData();
                    data.setDetails(updateInfo.HintWords);
                    data.setMd5(updateInfo.MD5);
                    data.setUpGradeUrl(updateInfo.DownloadUrl);
                    // The raw APKSize is turned into display text by UpdateUtils.formatSize before
                    // it reaches the dialog data.
                    data.setSize(UpdateUtils.formatSize(updateInfo.APKSize));
                    data.setVersionName(updateInfo.VersionName);
                    data.setDisplayHint(updateInfo.DisplayHint);
                    data.setStrategyType(updateInfo.StrategyType);
                    UpdateHelper.showUpdate(HomeActivity.this, data, false);
                } else {
                    UpdateHelper.clearUpdate();
                }
            } catch (Exception exception) {
                // Any exception, including a cast failure when event.data is not an
                // UpdateInfoResponse, is logged and reported through onCheckFailed.
                logger.log("MoreEvent === Exception:" + exception.getMessage());
                UpdateHelper.onCheckFailed();
            }
        }
    }
}
