/*
 * Shows a carousel of top banner ads whose height is 45% of the shorter screen side. Two sources
 * feed the same adItems field. initViews starts a background load of cached banners from the
 * stored ad config, and onEventMainThread applies the "hp_top_ad" position from a successful
 * 609/app_homepage HomeEvent. A cached result is applied only while no ads are set yet, so event
 * data that arrived first is kept. Each path ends in updateBannerVisibility, which hides the
 * carousel when adItems is empty and asks the container to lay out again.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.ad.CarouseAdView;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.AllAppConfig;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.threadpool.EMThreadFactory;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * description: 顶部的banner广告
 */
public class BannerAdModule extends BaseHomeModule {
    private static final String TAG = BannerAdModule.class.getSimpleName();

    private CarouseAdView carouselView;
    /**
     * Static, so it is shared by every instance and overwritten each time createView runs.
     */
    public static int bannerHeight;

    private List<AdItemInfo> adItems;

    public BannerAdModule(final Context context) {
        super(context, null);
    }

    @Override
    protected View createView() {
        // Taking the shorter side keeps the height the same in portrait and landscape. For
        // example, a 1080 x 1920 screen gives min 1080 * 0.45 = 486 px.
        bannerHeight = (int) (Math.min(
                DeviceInfoUtil.getScreenWidth(getContext()),
                DeviceInfoUtil.getScreenHeight(getContext()))
                * 0.45f);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        carouselView = new CarouseAdView(getContext(), viewParam);
        carouselView.setInterceptors(null);
        carouselView.setMaxCount(7);
        carouselView.setFlipInterval(3000);
        carouselView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.banner_bg));
        carouselView.setPointResNormal(R.drawable.point_normal_ad);
        carouselView.setPointResSelected(R.drawable.point_selected_ad);

        View pointsView = carouselView.findViewById(R.id.point_pager_module);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) pointsView.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = DensityUtil.dp2px(10);

        addView(carouselView);

        return carouselView;
    }

    @Override
    public void initViews() {
        // The Callable runs the load; its result reaches the Handler.Callback as msg.obj, which
        // may be null when nothing could be parsed.
        EMThreadFactory.newThread().start(new Callable() {
            @Override
            public Object call() throws Exception {
                return loadAds();
            }

            public List<MarketAdResponse.AdItem> loadAds() throws Exception {
                try {
                    // The banner list is the "banner" entry of the stored ad config JSON; any
                    // parse failure is printed and the load returns null.
                    String response = AllAppConfig.homdAdConfig.get();
                    if (null != response) {
                        JSONObject adConfigJsonObject = new JSONObject(response);
                        String banners = adConfigJsonObject.optString("banner");
                        if (null != banners) {
                            return JsonUtil.fromJson(banners, new TypeToken<List<MarketAdResponse.AdItem>>() {
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (msg.obj != null) {
                    List<MarketAdResponse.AdItem> adItems = (List<MarketAdResponse.AdItem>) msg.obj;
                    //已经有广告了，不再设置广告
                    if (!CollectionUtil.isEmpty(adItems) && CollectionUtil.isEmpty(BannerAdModule.this.adItems)) {
                        BannerAdModule.this.adItems = AdItemResolver.toAdItemInfos(null, adItems);
                        carouselView.setData(BannerAdModule.this.adItems);
                    }
                }
                // Runs even when msg.obj is null, so the carousel still ends up hidden when
                // neither source has produced ads.
                updateBannerVisibility();
                return true;
            }
        });
    }

    @Override
    public void applySkin(final SkinTheme skinTheme) {
        super.applySkin(skinTheme);
        if (carouselView != null) {
            carouselView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.banner_bg));
            carouselView.refreshSkin();
        }
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @Override
    public boolean isContentVisible() {
        // Both the module and the carousel must be visible; the carousel is GONE while adItems is
        // empty.
        return getVisibility() == VISIBLE && carouselView.getVisibility() == VISIBLE;
    }

    public void onEventMainThread(HomeEvent event) {
        // Events of any other type or tag are ignored. An unsuccessful event, a missing position
        // or an empty ad list leaves the current ads and visibility as they are.
        if (event.type == 609
                && "app_homepage".equals(event.tag)) {
            if (event.success) {
                MarketAdResponse responseData = (MarketAdResponse) event.data;
                if (responseData != null) {
                    MarketAdResponse.AdPosition adPosition = responseData.getAdPosition("hp_top_ad");
                    if (adPosition != null && !CollectionUtil.isEmpty(adPosition.getAdlist())) {
                        List<MarketAdResponse.AdItem> carouselGraphics = adPosition.getAdlist();
                        if (!CollectionUtil.isEmpty(carouselGraphics)) {
                            // Event data replaces adItems unconditionally, including ads that came
                            // from the cache.
                            adItems = AdItemResolver.toAdItemInfos(adPosition, carouselGraphics);
                            carouselView.setData(adItems);
                            updateBannerVisibility();
                        }
                    }
                }
            }
        }
    }

    private void updateBannerVisibility(){
        carouselView.setVisibility(CollectionUtil.isEmpty(adItems) ? GONE : VISIBLE);
        // getContainer is assumed to be non-null once ads can arrive; the container is relaid out
        // after each visibility change.
        getContainer().refreshLayout();
    }
}
