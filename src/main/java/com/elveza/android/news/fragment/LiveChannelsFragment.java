/*
 * Shows live-room channels in a two-column grid with pull-to-refresh, a loading/error layout, a
 * header ad carousel, an optional banner slot inside the list, and a footer. Banner and channel
 * requests go through LiveServiceManager, which returns a request id; results arrive later on
 * EventBus as LiveDataEvent. onEvent binds a result only when its id matches the id stored for the
 * latest request, so older responses are dropped. A successful channel load schedules the next
 * automatic reload 60 s later on a main-looper Handler. Pausing cancels that timer, and resuming
 * restarts it with the time that was left.
 */
package com.elveza.android.news.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.elveza.android.ad.AdConverter;
import com.elveza.android.ad.CarouseAdView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.logevent.bean.AppLogEventInfo;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsChannelAdapter;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.SpaceItemDecoration;
import com.elveza.android.ui.ptrlayout.recycler.PtrRecyclerView;
import com.elveza.android.ui.ptrlayout.recycler.HeaderFooterAdapter;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.config.ZhiboConfig;
import com.elveza.home.bean.HomePageData;
import com.elveza.home.config.AdConfigManager;
import com.elveza.service.live.bean.Banner;
import com.elveza.service.live.bean.BannersResponse;
import com.elveza.service.live.bean.Channel;
import com.elveza.service.live.bean.ChannelsResponse;
import com.elveza.service.live.manager.LiveServiceManager;
import com.elveza.service.live.event.LiveDataEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import skin.lib.SkinTheme;

/**
 * 直播间列表页面
 */

public class LiveChannelsFragment extends NewsBaseFragment {
    private PtrRecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private NewsLoadingLayout loadingLayout;
    private View headerView;
    private View footerView;
    private CarouseAdView bannerView;
    /**
     * Bound to the main looper, so refreshRunnable and the binding it leads to run on the UI
     * thread.
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());
    /**
     * Due time of the next automatic reload, in SystemClock.elapsedRealtime milliseconds;
     * onCustomResumed uses it to work out the delay still left.
     */
    private long nextRefreshTime;
    /**
     * channelListId is the id of the latest channels request. loadType records how that request
     * started: 0 for the first load, pull-to-refresh or retry, and 1 for the timed reload.
     */
    private int channelListId, loadType;
    /**
     * Id of the latest banners request; it is only set while the fragment has a banner slot.
     */
    private int bannerChannelId;
    /**
     * Set between onCustomResumed and onCustomPaused; the failure tip is only shown while this is
     * true.
     */
    private boolean resumed;

    public static LiveChannelsFragment newInstance() {
        return new LiveChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, up to onDestroy, so onEvent receives
        // LiveDataEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_channels, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // RecyclerView
        recyclerView = (PtrRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(context, 1
                , 5.0F, 0.0F));

        // Adapter
        View banner = createBanner(inflater, recyclerView);
        bannerView = findBannerView(banner);

        NewsChannelAdapter otherAdapter = new NewsChannelAdapter(inflater, banner);
        otherAdapter.setOnChannelClickListener(channelClickListener);
        // The wrapper adds header and footer rows around the channel adapter. bindBanners and
        // bindChannels later get the channel adapter back through getInnerAdapter and cast it to
        // NewsChannelAdapter.
        adapter = new HeaderFooterAdapter(otherAdapter);
        adapter.setInnerAdapter(otherAdapter);
        headerView = createHeader(inflater, recyclerView);
        if (headerView != null) {
            adapter.addHeaderView(headerView);
        }
        footerView = createFooter(inflater, recyclerView);
        if (footerView != null) {
            adapter.addFooterView(footerView);
        }
        recyclerView.setAdapter(adapter);

        // 下拉刷新
        recyclerView.setNoMore(true);
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setLastUpdateTimeKey(getClass().getName());

        // 加载状态
        loadingLayout = (NewsLoadingLayout) view.findViewById(R.id.loading_layout);
        loadingLayout.setOnClickListener(retryClickListener);
        // The list stays hidden behind the loading view until the first channel response binds or
        // fails.
        setLoadState(NewsLoadingLayout.STATUS_LOADING);
        refreshBannerChannel();
        loadChannels(0);
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        resumed = true;
        // When DONE, the timer is restarted with the time left, clamped at 0. For example, if the
        // reload was due at 100000 ms and the fragment resumes at 130000 ms, max(-30000, 0) = 0
        // and the reload runs at once. When FAILED, loading is tried again. When LOADING, a
        // request is already in flight, so nothing is done.
        switch (loadingLayout.getStatus()) {
            case NewsLoadingLayout.STATUS_DONE:
                scheduleRefresh(Math.max(nextRefreshTime - SystemClock.elapsedRealtime(), 0L));
                break;
            case NewsLoadingLayout.STATUS_FAILED:
                loadChannels(0);
                break;
        }
    }

    @Override
    protected void onCustomPaused() {
        super.onCustomPaused();
        resumed = false;
        // nextRefreshTime is kept so the next resume can work out how long is left.
        cancelRefresh();
    }

    @Override
    public void reSkin(SkinTheme theme) {
        super.reSkin(theme);
        // reSkin can arrive before onViewCreated, when adapter is still null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 定时自动刷新
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Type 1 marks this as a timed reload, so its failure shows no tip.
            loadChannels(1);
        }
    };

    private final PtrRecyclerView.OnRefreshListener refreshListener = new PtrRecyclerView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshBannerChannel();
            loadChannels(0);
        }
    };

    /**
     * 重试点击事件监听器。
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 重新请求资讯数据
            if (v == loadingLayout) {
                if (loadingLayout.getStatus() == NewsLoadingLayout.STATUS_FAILED) {
                    refreshBannerChannel();
                    loadChannels(0);
                }
            }
        }
    };

    private final NewsChannelAdapter.OnChannelClickListener channelClickListener = new NewsChannelAdapter.OnChannelClickListener() {
        @Override
        public void onChannelClick(View holder, Channel channel, int position) {
            // The click is logged with the channel id and its 1-based position; a tap on the first
            // cell logs "1".
            AppLogEventInfo eventInfo = new AppLogEventInfo("zx.zb.room");
            eventInfo.setInfocode(String.valueOf(channel.getId()));
            eventInfo.setInfocodetype("10");
            eventInfo.setEventContent(String.valueOf(position + 1));
            eventInfo.setSourPageKey("page.zixun.zhibo");
            EMLogEvent.w(eventInfo, null);

            // A channel of type 0 opens the live route; any other type opens the on-demand route.
            String routeName = channel.getType() == 0 ? "liveChannel" : "vodChannel";
            Bundle bundle = new Bundle();
            bundle.putInt("channelId", channel.getId());
            ModuleRouter.open(getContext(), AppModuleConstants.MODULE_LIVE,
                    routeName, bundle);
        }
    };

    private void setLoadState(int state) {
        loadingLayout.setStatus(state);
        // Only DONE shows the list. LOADING, FAILED and any other status hide it and leave the
        // loading layout in view.
        switch (state) {
            case NewsLoadingLayout.STATUS_FAILED:
                recyclerView.setVisibility(View.GONE);
                break;
            case NewsLoadingLayout.STATUS_DONE:
                recyclerView.setVisibility(View.VISIBLE);
                break;
            default:
                recyclerView.setVisibility(View.GONE);
        }
    }

    private void showTip(String msg) {
        // A null or empty message is ignored. Nothing is shown either if the view is gone or has
        // no root_layout.
        if (!TextUtils.isEmpty(msg)) {
            View root = getView();
            if (root != null) {
                RelativeLayout tipsLayout = (RelativeLayout) root.findViewById(R.id.root_layout);
                if (tipsLayout != null) {
                    NewsListUtil.showTips(tipsLayout, msg);
                }
            }
        }
    }

    /**
     * The header carousel shows the configured ads, with log keys numbered from 1 (top1, top2, …).
     * If there are no ads, the carousel is removed from its parent so it takes no space.
     */
    private static View createHeader(LayoutInflater inflater, ViewGroup root) {
        View header = inflater.inflate(R.layout.fragment_live_channels_header, root, false);
        CarouseAdView adView = findBannerView(header);
        if (adView != null) {
            List<HomePageData> dataList = AdConfigManager.getInstance().getZhiboAds();
            if (dataList != null && !dataList.isEmpty()) {
                int i = 1;
                for (HomePageData data : dataList) {
                    data.setLogeventStr("zx.zb.banner.top" + i);
                    i++;
                }
                // The height is 0.32 of the shorter screen side; on a 1080×1920 screen that is 345
                // px.
                setBannerHeight(adView, 0.32f);
                adView.setData(AdConverter.convert(dataList));
            } else {
                ViewParent parent = adView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                }
            }
        }
        return header;
    }

    private static View createFooter(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.fragment_live_channels_footer, root, false);
    }

    private static View createBanner(LayoutInflater inflater, ViewGroup root) {
        View banner = null;
        // A null config value counts as false, so no banner view is made.
        Boolean isShowBanner = ZhiboConfig.isShowBanner.get();
        if (isShowBanner != null && isShowBanner) {
            banner = inflater.inflate(R.layout.fragment_live_channels_banners, root, false);
            CarouseAdView adView = findBannerView(banner);
            if (adView != null) {
                // 0.27 of the shorter side; on a 1080×1920 screen, 1080 × 0.27 = 291.6, which is
                // cut to 291 px.
                setBannerHeight(adView, 0.27f);
            }
        }
        return banner;
    }

    private static CarouseAdView findBannerView(View view) {
        return view != null ? (CarouseAdView) view.findViewById(R.id.carouse_ad_view) : null;
    }

    /**
     * Sets the indicator dot drawables. The height is changed only when layout params exist, and
     * the int cast drops the fraction.
     */
    private static void setBannerHeight(CarouseAdView bannerView, float heightRatio) {
        // 设置指示点
        bannerView.setPointResNormal(R.drawable.point_normal_ad);
        bannerView.setPointResSelected(R.drawable.point_selected_ad);
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        if (lp != null) {
            Context context = bannerView.getContext();
            int width = DeviceInfoUtil.getScreenWidth(context);
            int height = DeviceInfoUtil.getScreenHeight(context);
            lp.height = (int) (Math.min(width, height) * heightRatio);
        }
    }

    private static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshBannerChannel() {
        if (bannerView != null) {
            // Overwriting the id means only the newest banner response is bound.
            bannerChannelId = LiveServiceManager.getInstance().requestBanners().id;
        }
    }

    private void loadChannels(int state) {
        // Stops any pending timed reload so it does not start a second request on top of this one.
        cancelRefresh();
        // Leaving the error state shows the loading view again. The loading state keeps the list
        // hidden until data binds.
        if (loadingLayout.getStatus() == NewsLoadingLayout.STATUS_FAILED) {
            setLoadState(NewsLoadingLayout.STATUS_LOADING);
        }
        // Replacing the id makes responses to earlier in-flight requests fail the match in
        // onEvent. loadType then applies to this request's outcome.
        channelListId = LiveServiceManager.getInstance().requestChannels().id;
        loadType = state;
    }

    public void onEvent(LiveDataEvent event) {
        // Type 1 carries channel results and type 2 carries banner results. A failed banner
        // request is ignored, so the current banner stays.
        switch (event.type) {
            case 1:
                if (event.channelId == channelListId) {
                    if (event.success) {
                        ChannelsResponse response = (ChannelsResponse) event.response;
                        // A null response gives null channels, which bindChannels treats as an
                        // empty list.
                        List<Channel> channels = response != null ? response.getData() : null;
                        bindChannels(channels);
                    } else {
                        // The tip is suppressed for timed reloads (loadType 1).
                        handleLoadFailure(loadType != 1);
                    }
                }
                break;
            case 2:
                if (event.channelId == bannerChannelId && event.success) {
                    BannersResponse response = (BannersResponse) event.response;
                    List<Banner> banners = response != null ? response.getData() : null;
                    bindBanners(banners);
                }
                break;
        }
    }

    private void bindBanners(List<Banner> banners) {
        NewsChannelAdapter otherAdapter = (NewsChannelAdapter) adapter.getInnerAdapter();
        // A null or empty list hides the banner slot. Otherwise each banner links to its web URL,
        // or to its app URL when the web URL is empty.
        if ((banners == null ? 0 : banners.size()) != 0) {
            List<HomePageData> dataList = new ArrayList<>(banners.size());
            for (Banner banner : banners) {
                String url = banner.getJumpWebUrl();
                if (TextUtils.isEmpty(url)) {
                    url = banner.getJumpAppUrl();
                }

                HomePageData data = new HomePageData();
                data.setImageUrl(banner.getImgUrl());
                data.setJumpWebUrl(url);
                // Log keys count up from 1 as items are added: mid1, mid2, …
                data.setLogeventStr("zx.zb.banner.mid" + (dataList.size() + 1));
                dataList.add(data);
            }
            if (bannerView != null) {
                bannerView.setData(AdConverter.convert(dataList));
            }
            otherAdapter.setBannerVisible(true);
        } else {
            otherAdapter.setBannerVisible(false);
        }
        // The outer adapter is notified so the header and footer positions stay in step with the
        // inner rows.
        adapter.notifyDataSetChanged();
    }

    private void bindChannels(List<Channel> channels) {
        // Every successful response schedules the next reload, including an empty one.
        scheduleRefresh(60000);
        setLoadState(NewsLoadingLayout.STATUS_DONE);

        // An empty list hides the header carousel and the footer and shows the header's empty
        // view; a non-empty list does the reverse.
        boolean empty = channels == null || channels.isEmpty();
        if (headerView != null) {
            setViewVisible(findBannerView(headerView), !empty);
            setViewVisible(headerView.findViewById(R.id.empty), empty);
        }
        setViewVisible(footerView, !empty);

        ((NewsChannelAdapter) adapter.getInnerAdapter()).setChannels(channels);
        adapter.notifyDataSetChanged();
        // Ends the pull-to-refresh indicator, if one is showing.
        recyclerView.refreshComplete(0);
    }

    /**
     * 处理直播间列表数据的异步回调结果为失败的情况。
     *
     * @param showTip 是否需要弹出提示
     */
    private void handleLoadFailure(boolean showTip) {
        // A failed first load (STATUS_LOADING) switches to the error view so a click can retry. With a
        // list already shown (STATUS_DONE), the stale list is kept and another try is queued in 60 s.
        switch (loadingLayout.getStatus()) {
            case NewsLoadingLayout.STATUS_LOADING:
                setLoadState(NewsLoadingLayout.STATUS_FAILED);
                break;
            case NewsLoadingLayout.STATUS_DONE:
                scheduleRefresh(60000);
                break;
        }
        recyclerView.refreshComplete(0);
        // Shows the tip only for loads that were not timed reloads, and only while the fragment is
        // resumed.
        if (showTip && resumed) {
            showTip(ResourceUtil.getString(R.string.refresh_faild_check_net));
        }
    }

    private void scheduleRefresh(long delay) {
        nextRefreshTime = SystemClock.elapsedRealtime() + delay;
        // Removing first keeps at most one reload pending.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delay);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }
}
