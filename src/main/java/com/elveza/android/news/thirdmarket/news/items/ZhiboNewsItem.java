/*
 * Draws a timeline of SBNewItem entries grouped under day headers. Each row shows a type icon
 * chosen from infotype, a time and the title joined with the digest or the text. The content
 * colour reflects read state. The first row shows a header, and every later row compares its day
 * prefix with the row before it in dataList, showing a header only when the day changes. A click
 * opens the detail in the same way as DaoDuNewsItem.
 */
package com.elveza.android.news.thirdmarket.news.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsItemAdapter;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.news.thirdmarket.bean.SBNewItem;

import skin.lib.SkinManager;

public abstract class ZhiboNewsItem extends NewsItemAdapter {

    /**
     * Indexed by infotype minus one, so infotype "1" to "4" map to the trend, data, news and
     * warning icons in that order.
     */
    private final int[] typeIcons = {R.drawable.thirdmarket_news_ic_trend, R.drawable.thirdmarket_news_ic_data,
            R.drawable.thirdmarket_news_ic_news, R.drawable.thirdmarket_news_ic_warning};

    @Override
    public int onGetItemLayoutId() {
        return R.layout.thirdmarket_item_zhibo;
    }

    @Override
    public void onFillItemView(ItemViewHolder holder, Object item, int position) {
        ImageView imgType = (ImageView) holder.findView(R.id.imgType);
        TextView tvShowTime = (TextView) holder.findView(R.id.tvShowTime);
        TextView tvContent = (TextView) holder.findView(R.id.tvContent);
        TextView tvNewsTimeGroup = (TextView) holder.findView(R.id.tv_newstime_group);
        TextView newsType = (TextView) holder.findView(R.id.news_type);
        // Adds 18 dp of extra spacing between content lines and keeps the line height multiplier
        // at 1.
        tvContent.setLineSpacing(DensityUtil.dpToPx(18), 1f);
        // Any exception, such as a wrong item type or a datetime that is too short, is printed and
        // stops binding, so the views keep whatever they already held.
        try {
            final SBNewItem newItem = (SBNewItem) item;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newItem.getInfotype().equals("2")) {
                        NewsNavigator.openNewsDetail(AppContext.getContext(), v, newItem.getInfoCode(), "", false);
                    } else {
                        NewsNavigator.openNewsDetail(AppContext.getContext(), v, newItem.getNewsid(), newItem.getInfotype(), false);
                    }
                }
            });
            // The tag always holds the formatted day, even when the header is hidden.
            tvNewsTimeGroup.setTag(ThirdMarketUtils.formatChineseDate(newItem.getDatetime().substring(0, 10)));
            // The day header is shown only when the day differs from the previous item
            if (position == 0) {
                tvNewsTimeGroup.setVisibility(View.VISIBLE);
                tvNewsTimeGroup.setText(newItem.getDatetime().substring(0, 10));
                tvNewsTimeGroup.setText(ThirdMarketUtils.formatChineseDate(newItem.getDatetime().substring(0, 10)));
            } else {
                // Every entry in dataList must be an SBNewItem for this cast. A null previous
                // entry shows the header; otherwise the header is hidden when the first 10
                // characters of both datetimes match.
                if (dataList.get(position - 1) != null
                        && ((SBNewItem) dataList.get(position - 1)).getDatetime().substring(0, 10)
                        .equals(newItem.getDatetime().substring(0, 10))) {
                    tvNewsTimeGroup.setVisibility(View.GONE);
                } else {
                    tvNewsTimeGroup.setVisibility(View.VISIBLE);
                    tvNewsTimeGroup.setText(ThirdMarketUtils.formatChineseDate(newItem.getDatetime().substring(0, 10)));
                }
            }
            try {
                // A non-numeric infotype throws NumberFormatException, which is caught. A numeric
                // value outside 1 to 4, such as "0" or "5", leaves the background the row already
                // had.
                int infoType = Integer.valueOf(newItem.getInfotype()) - 1;

                if (infoType >= 0 && infoType <= 3) {
                    imgType.setBackgroundResource(typeIcons[infoType]);
                }
            } catch (Exception e) {
                imgType.setBackgroundResource(-1);
            }
            // Characters 11 to 15 of the datetime are shown as the time.
            tvShowTime.setText(newItem.getDatetime().subSequence(11, 16));
            tvShowTime.setTextColor(SkinManager.getResources().getColor(R.color.news_blue));
            // When infotype equals "1" the digest follows the title; for any other value the text
            // does.
            if (newItem.getInfotype().equals("1")) {
                tvContent.setText("" + newItem.getTitle() + "" + newItem.getDigest().replaceAll("", "")
                        .replaceAll("", "").replaceAll("", " ").replaceAll("", " ")
                        .replaceAll("", " ").replaceAll("", " "));
            } else {
                tvContent.setText("" + newItem.getTitle() + "" + newItem.getText().replaceAll("", "")
                        .replaceAll("", "").replaceAll("", " ").replaceAll("", " ")
                        .replaceAll("", " ").replaceAll("", " "));

            }
            // The read check uses infoCode when newsid is empty and newsid otherwise.
            if ((TextUtils.isEmpty(newItem.getNewsid()) && isRead(newItem.getInfoCode()))
                    || (!TextUtils.isEmpty(newItem.getNewsid()) && isRead(newItem.getNewsid()))) {
                tvContent.setTextColor(readColor);
            } else {
                tvContent.setTextColor(SkinManager.getResources().getColor(R.color.em_skin_color_13));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
