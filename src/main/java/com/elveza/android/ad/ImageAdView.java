package com.elveza.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;

import java.util.List;

/**
 * Shows one picture ad; a tap opens its link (or goes to the listener set). Without an ad it
 * hides.
 */
public class ImageAdView extends ImageView {

    private AdItemInfo imageAd;
    private OnClickListener imageClickListener;
    private List<?> interceptors;

    public ImageAdView(Context context) {
        this(context, null);
    }

    public ImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onClick(v);
                } else if (imageAd != null) {
                    JumpUtil.openUri(getContext(), imageAd.getJumpUrl());
                }
            }
        });
    }

    /** The ads shown before a tap is handled, as the ad manager gives them. */
    public void setInterceptors(List<?> interceptors) {
        this.interceptors = interceptors;
    }

    public void setData(AdItemInfo ad) {
        this.imageAd = ad;
        if (ad == null || ad.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        BitmapUtils.displayImage(ad.getImageUrl(), this);
        ad.recordExposure();
    }

    /** Shows the first of the ads, or hides when there is none. */
    public void setData(List<AdItemInfo> ads) {
        setData(ads == null || ads.isEmpty() ? null : ads.get(0));
    }

    public AdItemInfo getImageAd() {
        return imageAd;
    }

    public void setImageClickListener(OnClickListener listener) {
        this.imageClickListener = listener;
    }
}
