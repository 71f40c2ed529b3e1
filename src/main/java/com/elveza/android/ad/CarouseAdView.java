/*
 * A RelativeLayout holding a CarouselViewPager, with one ImageView per ad and a PointTips bar at
 * its bottom centre. setData filters the ads into the shared list ads, builds a new Adapter over
 * it and hands the count to the indicator. The Adapter reads that same list, so the list must only
 * change through setData. With two or more ads the pages wrap: a copy of the last ad stands before
 * the first, and a copy of the first after the last.
 */
package com.elveza.android.ad;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elveza.android.ad.manager.AdManager;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.PointTips;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of picture ads that flips through them ({@link CarouselViewPager}) with points that
 * show the current one; a tap opens the ad's link.
 */
public class CarouseAdView extends RelativeLayout {

    private final CarouselViewPager pager;
    private final PointTips points;
    private final List<AdItemInfo> ads = new ArrayList<>();
    /**
     * There is no limit until setMaxCount or setCarouselConfig is called, and the limit only
     * affects later setData calls.
     */
    private int maxCount = Integer.MAX_VALUE;
    private List<?> interceptors;

    public CarouseAdView(Context context, ViewGroup.LayoutParams params) {
        // The cast picks the AttributeSet constructor, here with no attributes.
        this(context, (AttributeSet) null);
        setLayoutParams(params);
    }

    public CarouseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new CarouselViewPager(context);
        pager.setId(R.id.carouse_ad_pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        points = new PointTips(context);
        points.setId(R.id.point_pager_module);
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.addRule(CENTER_HORIZONTAL);
        // Six density-independent pixels, for example 12 px at density 2.
        pointParams.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(points, pointParams);
        // An adapter is set at once so the pager has one, with zero pages, before any data
        // arrives.
        pager.setAdapter(new Adapter());
    }

    /** The ads shown before a tap is handled, as the ad manager gives them. */
    public void setInterceptors(List<?> interceptors) {
        this.interceptors = interceptors;
    }

    public void setCarouselConfig(AdManager.CarouselData data) {
        setMaxCount(data.maxCount);
        setFlipInterval(data.flipInterval);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setFlipInterval(long interval) {
        pager.setFlipInterval(interval);
    }

    public void setPointResNormal(int resId) {
        points.setPointResNormal(resId);
    }

    public void setPointResSelected(int resId) {
        points.setPointResSelected(resId);
    }

    /** Shows the ads (at most the maximum count); with more than one they flip by themselves. */
    public void setData(List<AdItemInfo> items) {
        ads.clear();
        if (items != null) {
            for (AdItemInfo item : items) {
                // Null and empty ads are skipped and the rest are kept up to maxCount. With
                // maxCount 7 and 10 usable ads, the first 7 are shown.
                if (item != null && !item.isEmpty() && ads.size() < maxCount) {
                    ads.add(item);
                }
            }
        }
        pager.setAdapter(new Adapter());
        pager.setIndicator(points, ads.size());
        if (ads.size() > 1) {
            // Page 1 is the first real ad, since page 0 is the copy of the last.
            pager.setCurrentItem(1, false);
        }
        pager.setAutoFlipEnabled(ads.size() > 1);
        if (!ads.isEmpty()) {
            // Only the first ad's exposure is recorded here, and recordExposure does nothing for
            // an ad already recorded.
            ads.get(0).recordExposure();
        }
    }

    /** Shows the same ads again, for example after a skin change. */
    public void refreshSkin() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
        // and reload the pictures.
        pager.getAdapter().notifyDataSetChanged();
    }

    /** Pages: the ads, with a copy of the last before the first and of the first after the last. */
    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // For n ads with n greater than one there are n+2 pages; a single ad, or none, gets no
            // copies.
            return ads.size() > 1 ? ads.size() + 2 : ads.size();
        }

        private AdItemInfo adAt(int position) {
            if (ads.size() <= 1) {
                return ads.get(position);
            }
            // Maps a page to an ad: with 3 ads, pages 0 to 4 give ads 2, 0, 1, 2, 0.
            return ads.get((position - 1 + ads.size()) % ads.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdItemInfo ad = adAt(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapUtils.displayImage(ad.getImageUrl(), image);
            image.setContentDescription(ad.getTitle());
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.openUri(getContext(), ad.getJumpUrl());
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that no page keeps its place, so every change of data recreates the
            // views.
            return POSITION_NONE;
        }
    }
}
