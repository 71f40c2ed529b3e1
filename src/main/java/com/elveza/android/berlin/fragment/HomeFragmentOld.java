/*
 * Builds the home screen: a pull-to-refresh scroll view holding a stack of module views from
 * HomeModuleManager, a title bar that fades from transparent to the skin color as the banner
 * scrolls away, and a floating image ad. onCreateView runs setupViews, which sizes the title bar,
 * finds views, inserts the modules into plateLayout and starts the flow fetch and home ad request.
 * Results come back through EventBus in onEventMainThread, which closes the refresh header, shows
 * or hides the image ad, or pre-downloads the startup splash image. Lifecycle, refresh, skin and
 * activity-result calls are fanned out to every HomeModule kept in moduleViews. The refresh header
 * is closed by whichever comes first: a matching event or the five-second fallback in
 * refreshRunnable.
 */
package com.elveza.android.berlin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.adstate.AdDisplayState;
import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.ad.AdTracker;
import com.elveza.android.ad.ClosableLayout;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.BaseFragment;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.MeActivity;
import com.elveza.android.berlin.ui.home.HomeAdScheduler;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.HomeRefreshListener;
import com.elveza.android.berlin.ui.home.impl.BannerAdModule;
import com.elveza.android.berlin.ui.home.provider.HomeModule;
import com.elveza.android.berlin.ui.home.provider.HomeModuleCallback;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.ptrlayout.base.PtrHeaderView;
import com.elveza.android.ui.ptrlayout.indicator.PtrIndicator;
import com.elveza.android.util.ActionMenu;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.LogUtils;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.home.config.SplashCacheStore;
import com.elveza.library.cache.db.DbCache;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.cache.HomeCacheLoader;
import com.elveza.sdk.home.flow.FlowApiImpl;
import com.elveza.threadpool.EMThreadFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * Implements HomeModuleCallback so that each module built in addModules gets this fragment and can
 * call back into onModuleStateChanged.
 */
public class HomeFragmentOld extends BaseFragment implements HomeModuleCallback {
    private static final String TAG = HomeFragmentOld.class.getSimpleName();
    private static final LogUtils.Logger logger = LogUtils.getLogger(TAG);

    /**
     * Pull-to-refresh container around the scroll view; onModuleStateChanged changes its top
     * margin to keep content below an opaque title bar.
     */
    private EMPtrLayout ptrLayout;

    private NestedScrollView scrollView;

    private

    @Nullable
    ActionMenu actionMenu;

    /**
     * Holds only the created containers that are HomeModule instances, in insertion order;
     * notifyDestroy empties it, so a recreated view starts from an empty list.
     */
    private List<HomeModule> moduleViews = new ArrayList<>();

    private TitleBar2 titleBar;

    /** 模块加载开始时间统计 */
    private long loadStartTime;
    /** 定义主线程Handler */
    private Handler handler = new Handler();

    /**
     * True when the host BaseActivity reports translucent support; the status bar height is then
     * added to every title offset and margin.
     */
    private boolean translucent;

    private Activity activity;
    private int titleBarHeight;

    private View rootView;

    private int statusBarHeight;

    /**
     * Whether the title may be transparent at all, which is decided by banner visibility in
     * onModuleStateChanged.
     */
    private boolean titleTransparent = true;
    /**
     * Which styling is currently applied; only applyTransparentTitle and applyOpaqueTitle change
     * it, so updateTitleAlpha switches styles once instead of on every scroll step.
     */
    private boolean titleTransparentState = true;

    private LinearLayout titleBarGroup;

    /**
     * Skin color of the title bar; blendColor keeps only its RGB part and replaces the alpha.
     */
    private int titleBarColor;

    /**
     * Container the modules go into; each is inserted before its last child, so whatever view is
     * last in the layout stays at the bottom.
     */
    private LinearLayout plateLayout;

    /**
     * Starts at construction time, so a resume within five minutes of creation does not fetch
     * again.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    private ImageView gifView;

    /**
     * Non-null only while the image ad is shown; reSkin calls it to reload the ad image.
     */
    private HomeRefreshListener adCallback;

    /**
     * Snapshot from AdDisplayState that onResume compares with the current state to decide whether
     * to re-request ads.
     */
    private Map<String, Boolean> adDisplayState;

    private ClosableLayout gifGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume logs the time elapsed since this point and then sets it to zero, so the load
        // time is logged only once.
        loadStartTime = System.currentTimeMillis();
        logger.info("begin load home fragment");
        activity = getActivity();
        // Registration spans onCreate to onDestroy, so events can arrive while no view exists;
        // finishRefresh guards against that.
        EventBus.getDefault().register(this);

        // The same "ad_interval_handler" key is used by checkInterval in onResume and by
        // unregister in onDestroy, so all three must match.
        HomeAdScheduler.getInstance().register("ad_interval_handler", new HomeAdScheduler.IntervalTask() {
            @Override
            public void onInterval() {
                // The response comes back as an event and is handled in onEventMainThread.
                AdTracker.requestAd("app_homepage", 0);
            }

            @Override
            public long getInterval() {
                // Read from remote config on each call rather than stored here.
                return RemoteConfigManager.getInstance().getAdSwitchIntervalMs();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.app_fragment_home, container, false);

        // Must follow the assignment of rootView, because every lookup in setupViews goes through
        // it.
        setupViews();

        // Baseline for the first comparison in onResume.
        adDisplayState = AdDisplayState.snapshot();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the modules are told about the resume, so a stale page starts its flow fetch
        // first.
        refreshIfStale();
        notifyResume();

        // When the ad display state differs from the snapshot, both the home page and startup ads
        // are requested on a worker thread; otherwise the scheduler decides whether the interval
        // has passed.
        if (AdDisplayState.hasChanged(adDisplayState)) {
            EMThreadFactory.newThread().start(new Runnable() {
                @Override
                public void run() {
                    AdTracker.requestAd("app_homepage", 0);

                    AdTracker.requestAd("app_startup", 0);
                }
            });

        } else {
            HomeAdScheduler.getInstance().checkInterval("ad_interval_handler");
        }

        if (loadStartTime > 0) {
            logger.info("home load finished total cost : " + (System.currentTimeMillis() - loadStartTime));

            loadStartTime = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every module gets every result, so each must pick out its own request codes.
        for (HomeModule each : moduleViews) {
            each.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the pending cache parse and refresh fallback, so neither runs against the
        // destroyed view.
        handler.removeCallbacksAndMessages(null);

        // Also empties moduleViews.
        notifyDestroy();
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same key that onCreate used for registering.
        HomeAdScheduler.getInstance().unregister("ad_interval_handler");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread by EventBus because of its onEventMainThread name; event types
     * other than the three cases are ignored.
     */
    public void onEventMainThread(HomeEvent event) {
        switch (event.type) {
            case 608: {
                finishRefresh();
                break;
            }

            case 609: {
                String stationId = event.key;
                // Only responses for the home page and startup stations are handled; any other
                // station leaves the refresh state alone.
                boolean isToHomePage = "app_homepage".equals(stationId);
                boolean isToStartup = "app_startup".equals(stationId);
                if (isToHomePage || isToStartup) {
                    if (event.success && event.data != null) {

                        // A successful response renews the snapshot, so the next onResume compares
                        // against the state after this response.
                        adDisplayState = AdDisplayState.snapshot();

                        MarketAdResponse response = (MarketAdResponse) event.data;

                        if (isToHomePage) {
                            MarketAdResponse.AdPosition adPosition = response.getAdPosition("hp_activity_ad");
                            // Resolves the first ad item, or passes null when the position is
                            // missing or its list is empty; showGifAd then hides the ad group.
                            AdItemInfo adItemInfo = AdItemResolver.resolve(adPosition,
                                    adPosition == null || CollectionUtil.isEmpty(adPosition.getAdlist()) ?
                                            null : adPosition.getAdlist().get(0));
                            showGifAd(adPosition, adItemInfo);

                        } else if (isToStartup) {
                            MarketAdResponse.AdPosition adPosition = response.getAdPosition("app_startup_ad");
                            if (adPosition != null && !CollectionUtil.isEmpty(adPosition.getAdlist())) {
                                AdItemInfo adItemInfo = AdItemResolver.resolve(adPosition, adPosition.getAdlist().get(0));
                                String pictureUrl = AdTracker.getImageUrl(adItemInfo);
                                String cachePath = SplashCacheStore.getInstance().getCachePath(pictureUrl, 0);
                                // The splash image is downloaded only if it is not already in the
                                // splash cache.
                                if (!SplashCacheStore.getInstance().isCached(cachePath)) {
                                    LogUtil.info(TAG, "splash ad not download : " + pictureUrl);

                                    // Downloads when the URL is non-null and is either not a GIF
                                    // or the device is on Wi-Fi; for example, a ".gif" URL on
                                    // mobile data is skipped, while a ".png" URL is fetched on any
                                    // network.
                                    if (pictureUrl != null &&
                                            (!pictureUrl.endsWith(".gif") || NetworkUtil.isWifi())) {
                                        SplashCacheStore.getInstance().download(pictureUrl, 0);
                                    }

                                }
                            }
                        }


                    }

                    // Runs for failed or empty responses too, so a pull-to-refresh is closed
                    // whatever the outcome.
                    finishRefresh();
                }

                break;
            }

            case 1200: {
                String stationId = event.key;
                // Only the completion of the "home_old_flow" request closes the refresh.
                if ("home_old_flow".equals(stationId)) {
                    finishRefresh();
                }
                break;
            }
        }
    }

    private void finishRefresh() {
        // Events and the delayed runnable can arrive when the fragment is no longer attached or is
        // being removed; this guard skips them.
        if (!isAdded() || isDetached() || isRemoving()) {
            return;
        }
        // refreshComplete is called only while refreshing, so when both the event and the fallback
        // arrive, the second one does nothing.
        if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        //titleBar 换肤
        if (titleBar != null) {
            titleBar.plusButton.setImageResource(SkinManager.getInstance().getId(R.drawable.plus_homefragment));
            titleBar.meButton.setImageResource(SkinManager.getInstance().getId(R.drawable.headicon_homefragment));
            titleBarColor = SkinManager.getInstance().getColor(R.color.title_bar_bg);
            // 76 out of 255 leaves the search box background about 30% opaque.
            titleBar.searchView.getBackground().setAlpha(76);
            titleBar.searchView.setTextColor(getResources().getColor(R.color.white));
            titleBar.rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

            // Re-applies the current styling so the newly skinned icons and colors take effect.
            if (titleTransparent) {
                applyTransparentTitle();

            } else {
                applyOpaqueTitle();
            }
        }

        // Recomputes the fade for the current scroll position, because applyTransparentTitle
        // resets the group background to fully transparent.
        if (scrollView != null) {
            updateTitleAlpha(scrollView.getScrollY());

        }

        reSkinModules(skinTheme);

        // Reloads the image ad, if one is shown, after the skin change.
        if (adCallback != null) {
            adCallback.refresh();
        }
    }

    private void setupViews() {

        setupTitleBar();

        findViews();

        // Module loading errors are logged, so the scroll listener and refresh handler below are
        // still installed.
        try {
            loadHomeModules();
        } catch (Exception e) {
            logger.error(e);
        }

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                    int oldScrollY) {
                updateTitleAlpha(scrollY);
            }
        });

        ptrLayout.addPtrUIHandler(new PtrHeaderView() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame, boolean isUnderTouch) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                    PtrIndicator ptrIndicator) {
                // While the header height still equals the keep-offset, the offset is enlarged by
                // the title bar height (plus the status bar height when translucent), so the
                // loading header stays visible below the overlaid title; after that first change
                // the two differ and this branch is skipped.
                if (titleTransparent) {
                    if (ptrLayout.getHeaderHeight() == ptrLayout.getOffsetToKeepHeaderWhileLoading()) {
                        ptrLayout.setOffsetToKeepHeaderWhileLoading(
                                translucent ? (ptrLayout.getHeaderHeight() + titleBarHeight + statusBarHeight) :
                                        (ptrLayout.getHeaderHeight() + titleBarHeight));
                    }

                    // Example: header 60, title 48, status 24 and translucent give a target of
                    // 132; a pull of 66 px gives alpha 0.5, so the group background becomes
                    // half-opaque title color.
                    int targetOffset = ptrLayout.getHeaderHeight() + titleBarHeight;
                    if (translucent) {
                        targetOffset += statusBarHeight;
                    }

                    if (ptrIndicator.getCurrentPosY() <= targetOffset) {
                        float alpha = Math.min(1,
                                (ptrIndicator.getCurrentPosY()) / (float) targetOffset);
                        titleBarGroup.setBackgroundColor(blendColor(alpha, titleBarColor));

                    } else if (ptrIndicator.getCurrentPosY() > targetOffset &&
                            titleBar.rootLayout.getAlpha() < 1) {
                        titleBarGroup.setBackgroundColor(blendColor(1, titleBarColor));
                    }

                }

            }
        });

        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts the flow fetch and a home page ad request; either matching event
                // can close the header, and scheduleRefresh closes it after five seconds
                // otherwise.
                EMLogEvent.w(getContext(), "jgg.shuaxin");
                FlowApiImpl.getInstance().fetchHomeOldFlow();
                AdTracker.requestAd("app_homepage", 2);
                // 通知Module刷新
                notifyRefresh();

                scheduleRefresh();
            }
        });
    }

    private void updateTitleAlpha(int y) {
        if (titleTransparent) {
            // The fade distance is the banner height minus the title bar; for example, banner 400,
            // title 48 and status 24 (translucent) give 328, and a scroll of 164 gives alpha 0.5.
            int maxDistance = BannerAdModule.bannerHeight - titleBarHeight;
            if (translucent) {
                maxDistance -= statusBarHeight;
            }

            // A distance of zero or less skips the division; any scroll greater than that distance
            // goes to the opaque branch instead.
            if (maxDistance > 0 && y <= maxDistance) {
                // Scrolling back above the banner's lower edge restores the transparent icons and
                // search box before the fade is applied.
                if (!titleTransparentState) {
                    applyTransparentTitle();
                }

                float alpha = Math.min(1, y / (float) maxDistance);
                titleBarGroup.setBackgroundColor(blendColor(alpha, titleBarColor));

            } else if (y > maxDistance && titleTransparentState) {
                applyOpaqueTitle();
            }

        }
    }

    /**
     * 发起Flow请求，延迟后解析缓存Flow
     */
    private void loadCachedFlow() {

        // Applies the banner-driven title mode and pull-to-refresh margin before any flow data
        // arrives.
        onModuleStateChanged();

        FlowApiImpl.getInstance().fetchHomeOldFlow();

        // 强制发起一次app_homepage广告事件
        AdTracker.requestAd("app_homepage", 0);

        // 延迟一秒后解析缓存Flow
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMThreadFactory.newThread().start(new Runnable() {
                    @Override
                    public void run() {
                        // Null when no cached flow is stored, and then nothing is parsed.
                        final String flowJson =
                                DbCache.of("home_old_flow_cache").version(1).get(String.class);
                        if (flowJson != null) {
                            HomeCacheLoader.getInstance().parse(flowJson, true);
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * 加载模块
     */
    private void loadHomeModules() {
        List<HomeModuleData> moduleDatas = HomeModuleManager.getInstance().getModules();

        // If the manager returns no modules, nothing is added and neither the flow nor the ad is
        // requested here.
        if (!CollectionUtil.isEmpty(moduleDatas)) {
            addModules(moduleDatas);

            loadCachedFlow();
        }
    }

    public void addModules(List<HomeModuleData> moduleDatas) {
        // Adding views needs an attached fragment with a live context; otherwise the whole call is
        // skipped.
        if (!isAdded() || isDetached()) {
            return;
        }

        for (int i = 0; i < moduleDatas.size(); i++) {
            try {
                HomeModuleData data = moduleDatas.get(i);
                if (data == null) {
                    continue;
                }

                // Config-type modules without content are left out entirely.
                if (data.isConfig() && CollectionUtil.isEmpty(data.getContent())) {
                    continue;
                }

                // True until a HomeModule has been added to moduleViews; skipped entries and
                // containers that are not HomeModule don't count.
                data.setFirst(moduleViews.size() == 0);

                ViewGroup container = HomeModuleManager.getInstance()
                        .createModuleView(getContext(), data, this);
                if (container != null) {

                    boolean expanded = false;
                    // Only HomeModule containers can unwrap and only they get lifecycle calls;
                    // other containers are always added whole.
                    if (container instanceof HomeModule) {
                        expanded = ((HomeModule) container).isUnwrapChildren();
                        moduleViews.add((HomeModule) container);
                    }

                    // Unwrapping moves the children one at a time, always from index 0, so they
                    // keep their order; each child is tagged for tracking with the container's
                    // class name.
                    if (expanded) {
                        // 外层容器不参与埋点
                        while (container.getChildCount() > 0) {
                            View view = container.getChildAt(0);
                            container.removeView(view);
                            TrackBuilder.getInstance()
                                    .setViewId(view, container.getClass().getSimpleName());
                            // Index count-1 puts the view before the last child; on an empty
                            // plateLayout it is -1, which addView treats as appending.
                            plateLayout.addView(view, plateLayout.getChildCount() - 1);
                        }

                    } else {
                        TrackBuilder.getInstance().setViewId(container, container.getClass().getSimpleName());
                        plateLayout.addView(container, plateLayout.getChildCount() - 1);
                    }

                }
            } catch (Exception e) {
                // Caught per module, so one failing module does not stop the rest from being
                // added.
                e.printStackTrace();
            }

        }
    }

    private void reSkinModules(SkinTheme skinTheme) {
        for (HomeModule view : moduleViews) {
            view.onReSkin(skinTheme);
        }
    }

    private void notifyResume() {
        for (HomeModule view : moduleViews) {
            view.onResume();
        }
    }

    private void notifyPause() {
        for (HomeModule view : moduleViews) {
            view.onPause();
        }
    }

    private void notifyDestroy() {
        for (HomeModule view : moduleViews) {
            view.onDestroy();
        }

        // Clearing here means later calls such as reSkin or onActivityResult reach no stale
        // modules.
        moduleViews.clear();
    }

    private void notifyRefresh() {
        for (HomeModule view : moduleViews) {
            view.onRefresh();
        }
    }

    private void findViews() {
        plateLayout = rootView.findViewById(R.id.home_plate);

        ptrLayout = rootView.findViewById(R.id.ptr_frame_layout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // A duration of 0 lets the header go away as soon as refreshComplete is called.
        ptrLayout.setDurationToKeepheaderAfterRefreshComplete(0);
        ptrLayout.setKeepHeaderWhenRefresh(true);

        scrollView = rootView.findViewById(R.id.home_scrollview);

        TextView allRightTV = rootView.findViewById(R.id.tv_all_rights_reserved);
        // The rights text comes from remote config rather than from the layout.
        allRightTV.setText(RemoteConfigManager.getInstance().getRightsReserved());

        gifView = rootView.findViewById(R.id.gif_view);
        gifGroup = rootView.findViewById(R.id.gif_group);
    }

    private void setupTitleBar() {
        // These values must be set before applyTransparentTitle and the scroll and pull handlers
        // use them.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        titleBarColor = SkinManager.getInstance().getColor(R.color.title_bar_bg);
        titleBarGroup = rootView.findViewById(R.id.title_bar_group);
        titleBar = new TitleBar2(rootView.findViewById(R.id.home_titlebar));
        titleBar.rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);

        titleBar.searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 添加log埋点
                EMLogEvent.w(v, "jgg.nav.search");
                final Intent intent = new Intent();
                intent.setClassName(activity, "com.elveza.android.berlin.activity.SearchActivity");
                // 默认选中第一个tab
                intent.putExtra("selectIndex", 0);
                startActivity(intent);

            }
        });

        titleBar.plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 添加log埋点
                EMLogEvent.w(v, "jgg.nav.plus");
                // The menu is built on the first click and reused afterwards, so its items come
                // from config only once.
                if (actionMenu == null) {
                    actionMenu = new ActionMenu(getActivity());
                    // 设置弹出来的右上角的菜单的样式
                    actionMenu.setStyle("top");

                    // 传入菜单配置
                    actionMenu.setMenuConfig(RemoteConfigManager.getInstance().getPlusPopWindowItems());

                    // 指定是哪个页面，用于log
                    actionMenu.setPageName("page.shouye");

                    // 设置"+"点击log
                    actionMenu.setClickEvent("jgg.nav.plus");

                }

                actionMenu.show(titleBar.plusButton);
            }
        });

        titleBar.meButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "jgg.nav.me");
                // 跳转到 我的 页面
                Intent intent = new Intent(activity, MeActivity.class);
                startActivity(intent);
            }
        });

        int margin = DensityUtil.dp2px(5);
        titleBar.meButton.setPadding(margin, margin, margin, margin);
        titleBar.plusButton.setPadding(margin, margin, margin, margin);

        titleBar.meButton.setContentDescription(
                "eastmoney://message/count?type=guba_atme_zt|guba_atme_pl|guba_cme|guba_praiseme_hf|guba_praiseme_zt#2,2");

        // Starts in transparent styling, matching the initial value of titleTransparent.
        applyTransparentTitle();

        // Hosts that are not a BaseActivity are treated as not translucent.
        translucent =
                getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity())
                        .isTranslucentSupport() : false;
        if (translucent) {
            // Sizes the status bar placeholder so the title sits below the system bar.
            View view = rootView.findViewById(R.id.status_bar_holder);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = statusBarHeight;
        }
    }

    private void refreshIfStale() {
        // Five minutes is 300000 ms; a resume after that fetches the flow again and resets the
        // timer.
        if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
            LogUtil.info(TAG, "home fragment onResume refresh");

            FlowApiImpl.getInstance().fetchHomeOldFlow();

            scheduleRefresh();

            lastRefreshTime = System.currentTimeMillis();

        } else if (lastRefreshTime > System.currentTimeMillis()) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * The alpha is clamped to 0..255, placed in the top byte and added to the color's low 24 bits;
     * for example, alpha 0.5 gives 127 (0x7F), and 0xFF3366CC becomes 0x7F3366CC.
     */
    public static int blendColor(float alpha, int color) {
        return (Math.min(255, Math.max(0, (int) (255 * alpha))) << 24) + (0x00FFFFFF & color);
    }

    private void applyTransparentTitle() {
        // Sets the flag first so that updateTitleAlpha sees the new state.
        titleTransparentState = true;

        titleBar.plusButton.setImageResource(R.drawable.plus_homefragment_transparent);
        titleBar.meButton.setImageResource(R.drawable.headicon_homefragment_transparent);
        titleBar.searchView.setBackgroundResource(R.drawable.home_bg_title_searchbox_transparent);
        Drawable searchDrawable =
                getResources().getDrawable(R.drawable.icon_home_title_search_transparent);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 16 dp square
        // here.
        searchDrawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));
        titleBar.searchView.setCompoundDrawables(searchDrawable, null, null, null);
        titleBar.searchView.setTextColor(getResources().getColor(R.color.home_title_search_color_transparent));
        titleBarGroup.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void applyOpaqueTitle() {
        // Uses skinned resources, unlike the fixed resources of the transparent styling.
        titleTransparentState = false;

        titleBar.plusButton.setImageResource(SkinManager.getInstance().getId(R.drawable.plus_homefragment));
        titleBar.meButton.setImageResource(SkinManager.getInstance().getId(R.drawable.headicon_homefragment));
        titleBar.searchView.setBackgroundDrawable(SkinManager.getInstance()
                .getDrawable(R.drawable.home_bg_title_searchbox));
        titleBar.searchView.setTextColor(SkinManager.getInstance().getColor(R.color.home_title_search_color));
        Drawable searchDrawable =
                SkinManager.getInstance().getDrawable(R.drawable.icon_home_title_search_normal);
        searchDrawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));
        titleBar.searchView.setCompoundDrawables(searchDrawable, null, null, null);
        titleBarGroup.setBackgroundColor(SkinManager.getInstance().getColor(R.color.title_bar_bg));
    }

    private void scheduleRefresh() {
        // Removing before posting keeps a single pending fallback, due five seconds after the
        // latest refresh.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000 * 5);
    }

    /**
     * Initialized with the instance, before any lifecycle call can reach scheduleRefresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            finishRefresh();
        }
    };

    @Override
    public void onModuleStateChanged() {
        for (HomeModule view : moduleViews) {
            if (view instanceof BannerAdModule) {
                if (!view.isContentVisible()) {
                    ((FrameLayout.LayoutParams) ptrLayout.getLayoutParams()).topMargin =
                            translucent ? (titleBarHeight + statusBarHeight) : titleBarHeight;
                    titleTransparent = false;
                    applyOpaqueTitle();

                } else {
                    ((FrameLayout.LayoutParams) ptrLayout.getLayoutParams()).topMargin = 0;
                    if (!titleTransparent) {
                        titleTransparent = true;
                        applyTransparentTitle();
                    }
                }
            }
        }
    }

    /**
     * Holds the three title controls found under the title bar root.
     */
    class TitleBar2 {
        LinearLayout rootLayout;
        ImageView meButton;
        TextView searchView;
        ImageView plusButton;

        TitleBar2(LinearLayout rootLayout) {
            this.rootLayout = rootLayout;
            meButton = rootLayout.findViewById(R.id.btn_title_me);
            searchView = rootLayout.findViewById(R.id.btn_title_search);
            plusButton = rootLayout.findViewById(R.id.btn_title_plus);
        }
    }

    /**
     * With no item, no position or a closed position, the ad group is hidden and adCallback
     * cleared; otherwise the image is shown, the close button follows canClose, a click opens the
     * item's jump URL, and closing marks the position closed before hiding.
     */
    private void showGifAd(@Nullable final MarketAdResponse.AdPosition adPosition, @Nullable final AdItemInfo adItem) {
        try {
            if (adItem == null || adPosition == null || adPosition.isClose()) {
                gifGroup.setVisibility(View.GONE);
                adCallback = null;

                return;
            }

            gifGroup.setVisibility(View.VISIBLE);
            BitmapUtils.displayImage(AdTracker.getImageUrl(adItem), gifView);
            gifGroup.setCloseVisible(adPosition.canClose());

            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adItem != null) {
                        JumpUtil.openUri(getContext(), adItem.getJumpUrl());
                    }
                }
            });

            gifGroup.setOnCloseListener(new ClosableLayout.OnCloseListener() {
                @Override
                public void onClose() {
                    if (adPosition != null) {
                        adPosition.close();
                    }

                    gifGroup.setVisibility(View.GONE);
                }
            });

            // Set only on the shown path, so reSkin reloads the image only while an ad is
            // displayed.
            adCallback = new HomeRefreshListener() {
                @Override
                public void refresh() {
                    if (adItem != null) {
                        BitmapUtils.displayImage(AdTracker.getImageUrl(adItem), gifView);
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
