/*
 * Builds the image-ad banner for the bottom bar of an article page, using the ad list held by
 * AdConfigManager. The view is inflated lazily, in the constructor or on a later getView call, and
 * only while that list is non-empty. refreshAd rebinds the ads only when getView returns a view. A
 * click opens http links in the H5 module and passes other URLs to CustomURL when it reports that
 * it can handle them.
 */
package com.elveza.android.gubainfo.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.ad.AdConverter;
import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.ad.ImageAdView;
import com.elveza.android.ad.manager.AdManager;
import com.elveza.android.gubalib.R;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.CustomURL;
import com.elveza.home.config.AdConfigManager;

/**
 * 文章页底部栏的Banner
 *
 */
public class ContentBannerManager{

    private Context mContext;
    private View mView;
    private ImageAdView mImgAdView;

    public ContentBannerManager(Context context) {
        mContext = context;
        // With no ads, nothing is inflated and mView stays null, so getView returns null until ads
        // exist.
        if (hasBanner()) {
            initView();
        }
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.guba_content_banner, null);
        mImgAdView = (ImageAdView) mView.findViewById(R.id.imgAd);
        mImgAdView.setInterceptors(AdManager.getInstance().getInterceptors());
        // The same slot key is used in refreshAd; the two calls must keep it in step.
        mImgAdView.setData(AdConverter.convert("guba_content_bottom_ad", AdConfigManager.getInstance().getGubaAds()));
        mImgAdView.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is read when the click happens, so data set later by refreshAd is what
                // the click acts on.
                AdItemInfo adItemInfo = mImgAdView.getImageAd();
                if (adItemInfo != null && !TextUtils.isEmpty(adItemInfo.getJumpUrl())) {
                    String url = adItemInfo.getJumpUrl();
                    // The "http" prefix also matches https links. A URL that neither branch
                    // accepts is ignored.
                    if (url.startsWith("http")) {
                        Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(mContext);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else if (CustomURL.canHandle(url)) {
                        CustomURL.handle(url, new CustomURL.UrlInterceptor() {
                            @Override
                            public boolean onHandle(CustomURL customURL, final String originalUrl, CustomURL.UrlParams urlParams) {
                                // The current context is put into the URL params under the
                                // activity key, and the action is reported before false is
                                // returned to CustomURL.
                                urlParams.put("CONTEXT_KEY_ACTIVITY_INSTANCE", mContext);
                                ActionEvent.report(customURL, originalUrl);
                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    public boolean hasBanner() {
        return !CollectionUtil.isEmpty(AdConfigManager.getInstance().getGubaAds());
    }

    public void refreshAd() {
        // getView may inflate the banner here first if ads arrived after construction; when it
        // returns non-null, mImgAdView is set as well.
        if (getView() != null) {
            mImgAdView.setData(AdConverter.convert("guba_content_bottom_ad", AdConfigManager.getInstance().getGubaAds()));
        }
    }

    public View getView() {
        // Lazy creation lets a manager built while the ad list was empty show a banner once ads
        // are configured.
        if (mView == null && hasBanner()) {
            initView();
        }

        return mView;
    }
}
