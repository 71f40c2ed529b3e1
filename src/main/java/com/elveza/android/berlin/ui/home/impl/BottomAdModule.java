/*
 * Shows a single bottom image ad that is inflated from a ViewStub only when the first ad is found.
 * It handles 609/app_homepage HomeEvents, takes the first entry of the "hp_bottom_ad" position and
 * pushes it to the ImageAdView. Later events update the same view, and a skin change reapplies the
 * current ad.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.ad.ImageAdView;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.old.MarketAdResponse;

import skin.lib.SkinTheme;

public class BottomAdModule extends BaseHomeModule {

    private ViewStub moduleStub;

    @Nullable
    private AdItemInfo adItem;

    /**
     * True once the stub has been inflated and adView found; from then on adView is non-null.
     */
    private boolean loaded;
    @Nullable
    private ImageAdView adView;

    public BottomAdModule(final Context context, final Object moduleData) {
        super(context, moduleData);
    }

    @Override
    protected View createView() {
        return inflate(getContext(), R.layout.view_stub_home_bottom_ad, this);
    }

    @Override
    public void initViews() {
        moduleStub = (ViewStub) rootView.findViewById(R.id.module_stub);
    }

    private void initAdView() {
        if (!loaded) {
            // Making a ViewStub visible inflates its layout, which is why iv_bottomAd can only be
            // found after this line. The loaded flag keeps this from running twice.
            moduleStub.setVisibility(VISIBLE);
            adView = (ImageAdView) findViewById(R.id.iv_bottomAd);
            // Fixes the ad height at 120dp whatever the image size.
            adView.getLayoutParams().height = DensityUtil.dp2px(120);
            adView.setInterceptors(null);
            loaded = true;
        }
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @Override
    public void applySkin(final SkinTheme skinTheme) {
        super.applySkin(skinTheme);
        // Setting the same ad again makes the view reload it for the new skin.
        if (loaded && adView != null) {
            // 切换主题重新加载广告
            adView.setData(adItem);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HomeEvent event) {
        if (event.type == 609) {
            String adKey = event.tag;
            if ("app_homepage".equals(adKey)) {
                // 设置广告
                if (event.success) {
                    MarketAdResponse responseData = (MarketAdResponse) event.data;
                    if (responseData != null) {
                        // Cleared on every successful response, so a response without a bottom ad
                        // empties a view that was already shown.
                        adItem = null;
                        MarketAdResponse.AdPosition adPosition = responseData.getAdPosition("hp_bottom_ad");
                        if (adPosition != null && !CollectionUtil.isEmpty(adPosition.getAdlist())) {
                            initAdView();
                            adItem = AdItemResolver.toAdItemInfo(adPosition, adPosition.getAdlist().get(0));
                        }
                    }
                }

                // Runs for failed events too. In that case adItem still holds the last ad, which
                // is set again; before the first ad nothing has been inflated and nothing happens.
                if (loaded) {
                    // 不管如何都Update
                    adView.setData(adItem);
                }
            }
        }
    }
}
