package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.trade.controller.TradeQrqmAdController;
import com.elveza.android.util.CustomURL;

import java.util.List;

/**
 * The banner of the trade home: the account's total assets and the day's profit when shown,
 * then the ads of the banner position; a tap on the assets asks for them again, a tap on an ad
 * opens it.
 */
public class AdBannerView extends LinearLayout {

    /** Told when the assets are tapped. */
    public interface AssetsListener {
        void onClick();
    }

    private static final String POSITION = "banner";
    private int bannerHeight = LayoutParams.WRAP_CONTENT;
    private int topMargin;
    private String clickLogEvent;
    private AssetsListener assetsListener;

    public AdBannerView(Context context) {
        this(context, null);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init() {
        removeAllViews();
    }

    /** Whether the banner follows the skin. */
    public void setIsReSkin(boolean reSkin) {
    }

    public void setmHeightForViewPager(int height) {
        this.bannerHeight = height;
    }

    public void setmTopMarginForViewPager(int margin) {
        this.topMargin = margin;
    }

    public void setClickLogEventStr(String event) {
        this.clickLogEvent = event;
    }

    public void setmAssetsListener(AssetsListener listener) {
        this.assetsListener = listener;
    }

    /** Shows the assets (when asked and known) and the banner ads of a response. */
    public void update(boolean showAssets, TradeQrqmAdController.FundInfo2 fund, TradeQrqmAdController.AdResponse ads) {
        removeAllViews();
        if (showAssets) {
            TextView assets = row(fund == null ? "—" : fund.fundAll + "  " + fund.dayProfit);
            assets.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (assetsListener != null) {
                        assetsListener.onClick();
                    }
                }
            });
        }
        List<TradeQrqmAdController.AdItem> items = ads == null || ads.adPositions == null ? null : ads.adPositions.get(POSITION);
        if (items != null) {
            for (final TradeQrqmAdController.AdItem item : items) {
                row(item.title).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.jumpUrl != null && item.jumpUrl.length() > 0) {
                            CustomURL.handle(item.jumpUrl);
                        }
                    }
                });
            }
        }
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setContentDescription(clickLogEvent);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight);
        params.topMargin = topMargin;
        addView(view, params);
        return view;
    }
}
