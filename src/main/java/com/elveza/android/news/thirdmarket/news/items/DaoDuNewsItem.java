/*
 * Draws list rows of two kinds: SBNewItem news entries and HomePageData promotional entries. Items
 * of any other type leave the row view as it was. A news row shows its date, its title (coloured
 * by read state) and an optional image, then gives subclasses the bindExtra hook. A promo row
 * shows the image, the title and an ad tag, and its click is logged before it navigates. Both
 * kinds share one layout, and rows are reused, so each path sets the visibility of every shared
 * view again.
 */
package com.elveza.android.news.thirdmarket.news.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsItemAdapter;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsImageLoader;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.TextFitUtil;
import com.elveza.home.bean.HomePageData;
import com.elveza.service.news.thirdmarket.bean.SBNewItem;

import java.util.HashMap;
import java.util.Map;

import skin.lib.SkinManager;

public abstract class DaoDuNewsItem extends NewsItemAdapter {
    private boolean imageHidden = false;

    @Override
    public int onGetItemLayoutId() {
        return R.layout.thirdmarket_dao_du_items_news;
    }

    @Override
    public void onFillItemView(ItemViewHolder holder, Object item, int position) {
        // Binding order matters: bindDate is not inside a try block, so an exception there stops
        // the row before the title, extras and click listener are set.
        if (item instanceof SBNewItem) {
            final SBNewItem newItem = (SBNewItem) item;
            bindDate(holder, newItem);
            bindNewsItem(holder, newItem);
            bindExtra(holder, newItem);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When infotype equals the literal, the detail is opened by infoCode with an
                    // empty type; otherwise it is opened by newsid and infotype.
                    if (newItem.getInfotype().equals("2")) {
                        NewsNavigator.openNewsDetail(AppContext.getContext(), v, newItem.getInfoCode(), "", false);
                    } else {
                        NewsNavigator.openNewsDetail(AppContext.getContext(), v, newItem.getNewsid(), newItem.getInfotype(), false);
                    }
                }
            });
        } else if (item instanceof HomePageData) {
            final HomePageData homePageData = (HomePageData) item;
            bindHomePage(holder, homePageData);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logged location is one-based: the item at position 0 is reported as "1",
                    // at position 4 as "5".
                    Map<String, String> locationMap = new HashMap<>();
                    locationMap.put("Label", "");
                    locationMap.put("Location", String.valueOf(position + 1));
                    NewsClickLogger.logClick(v, "", String.valueOf(homePageData.getId()), locationMap);
                    NewsNavigator.openHomePageJump(v.getContext(), v, homePageData);
                }
            });
        }
    }

    private final int grayColor = SkinManager.getResources().getColor(R.color.color_ffaaaaaa);

    private void bindNewsItem(ItemViewHolder holder, SBNewItem item) {
        // Any exception while binding is printed and the remaining steps are skipped, so the row
        // can keep some values from the item it showed before.
        try {
            //News pic
            ImageView imgNewsHead = (ImageView) holder.findView(R.id.imgNewsHead);
            TextView tvNewsTitle = (TextView) holder.findView(R.id.tvNewsTitle);
            TextView tv_newstype = (TextView) holder.findView(R.id.tv_newstype);
            LinearLayout statistic = (LinearLayout) holder.findView(R.id.ll_statistic);
            TextView tv_ad_tag = (TextView) holder.findView(R.id.tv_ad_tag);
            // isRead is supplied by the subclass; the fragments here back it with NewsReadCache.
            if (isRead(item.getNewsid())) {
                tvNewsTitle.setTextColor(readColor);
            } else {
                tvNewsTitle.setTextColor(normalColor);
            }
            // The limit passed to ellipsizeByWidth is 200 when the image is shown and 20 when
            // there is no image URL or images are hidden.
            int maxTextLength = 200;
            if (imageHidden || StringUtils.isEmpty(item.getImage())) {
                imgNewsHead.setVisibility(View.GONE);
                maxTextLength = 20;
            } else {
                imgNewsHead.setVisibility(View.VISIBLE);
                NewsImageLoader.displayImage(item.getImage(), imgNewsHead,
                        R.drawable.news_list_img_default, R.drawable.news_list_img_default);
            }
            TextFitUtil.ellipsizeByWidth(tvNewsTitle, item.getTitle(), 1.4f, maxTextLength);
            // News rows hide the type tag and ad tag and show the statistics block, the reverse of
            // bindHomePage; both must be set every time because a reused row may come from the
            // other kind.
            tv_newstype.setVisibility(View.GONE);
            tv_ad_tag.setVisibility(View.GONE);
            statistic.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that subclasses can override; it runs after the title and image are bound and
     * before the click listener is attached.
     */
    protected void bindExtra(ItemViewHolder holder, SBNewItem item) {

    }

    private void bindHomePage(ItemViewHolder holder, HomePageData item) {
        try {
            ImageView imgNewsHead = (ImageView) holder.findView(R.id.imgNewsHead);
            TextView tvNewsTitle = (TextView) holder.findView(R.id.tvNewsTitle);
            TextView tv_newstype = (TextView) holder.findView(R.id.tv_newstype);
            LinearLayout statistic = (LinearLayout) holder.findView(R.id.ll_statistic);
            TextView tv_ad_tag = (TextView) holder.findView(R.id.tv_ad_tag);
            if (StringUtils.isEmpty(item.getImageUrl())) {
                imgNewsHead.setVisibility(View.GONE);
            } else {
                imgNewsHead.setVisibility(View.VISIBLE);
                NewsImageLoader.displayImage(item.getImageUrl(), imgNewsHead,
                        R.drawable.news_list_img_default, R.drawable.news_list_img_default);
            }
            tv_newstype.setVisibility(View.GONE);
            statistic.setVisibility(View.GONE);
            // A promo with no label falls back to the spread string resource, so the ad tag is
            // always visible with some text.
            if (StringUtils.isEmpty(item.getLabel())) {
                tv_ad_tag.setText(ResourceUtil.getString(R.string.spread));
            } else {
                tv_ad_tag.setText(item.getLabel());
            }
            tv_ad_tag.setVisibility(View.VISIBLE);
            // Unlike news rows, promo titles always get the 200 limit and do not change colour
            // with read state.
            TextFitUtil.ellipsizeByWidth(tvNewsTitle, item.getTitle(), 1.4f, 200.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDate(ItemViewHolder holder, SBNewItem item) {
        TextView tvNewsDate = (TextView) holder.findView(R.id.news_date);
        // Keeps the first 16 characters of the datetime; a shorter string throws
        // StringIndexOutOfBoundsException, which nothing here catches.
        tvNewsDate.setText(item.getDatetime().substring(0, 16));
    }

}
