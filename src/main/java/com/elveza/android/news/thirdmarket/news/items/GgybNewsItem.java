/*
 * Draws list rows for SBGGYBItem entries. Each row shows a date, a title coloured by read state,
 * and a stock label. The type string given to the constructor decides how the label is built: for
 * "5" it comes from the first entry of the item's securities list, for "6" from the item's code
 * name, and for any other type the label is hidden. A click opens the item's detail by its id.
 */
package com.elveza.android.news.thirdmarket.news.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsItemAdapter;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.util.AppContext;
import com.elveza.service.news.thirdmarket.bean.SBGGYBItem;

import java.util.List;
import java.util.Map;

import skin.lib.SkinManager;

public abstract class GgybNewsItem extends NewsItemAdapter {
    private boolean flag;
    private String type;
    private final int grayColor;

    /**
     * Here type is the column id passed by SBGGYBFragment, and flag is that fragment's constructor
     * flag.
     */
    public GgybNewsItem(String type, boolean flag) {
        this.flag = flag;
        grayColor = SkinManager.getResources().getColor(R.color.color_ffaaaaaa);
        this.type = type;

    }

    @Override
    public int onGetItemLayoutId() {
        return R.layout.thirdmarket_ggyb_items;
    }

    @Override
    public void onFillItemView(ItemViewHolder holder, Object item, int position) {
        // Every item must be an SBGGYBItem; any other type throws ClassCastException before
        // anything is bound.
        final SBGGYBItem newsItem = (SBGGYBItem) item;
        bindDate(holder, newsItem);
        bindTitleAndStock(holder, newsItem);
        // The detail opens by the item id with an empty type, and the shared item view is passed
        // as the source view.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    NewsNavigator.openNewsDetail(AppContext.getContext(), holder.getItemView(), newsItem.getId(), "", false);
                } else {
                    NewsNavigator.openNewsDetail(AppContext.getContext(), holder.getItemView(), newsItem.getId(), "", false);
                }
            }
        });
    }

    private void bindDate(ItemViewHolder holder, SBGGYBItem item) {
        TextView tvNewsDate = (TextView) holder.findView(R.id.news_date);
        // An empty date string hides the date view, so a reused row does not keep the previous
        // item's date.
        String date = ThirdMarketUtils.toSafeString(item.getDate());
        if (!TextUtils.isEmpty(date)) {
            // Keeps the first 10 characters; a non-empty date shorter than that throws
            // StringIndexOutOfBoundsException, which is not caught in bindDate.
            String fixDate = date.substring(0, 10);
            tvNewsDate.setVisibility(View.VISIBLE);
            tvNewsDate.setText(fixDate);
        } else {
            tvNewsDate.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the title (dimmed once read) and the stock label.
     */
    private void bindTitleAndStock(ItemViewHolder holder, SBGGYBItem item) {
        // An exception during binding is printed, and the rest of this method is skipped, so the
        // stock label may keep the text from a reused row.
        try {
            TextView tvStock = (TextView) holder.findView(R.id.tvStock);
            TextView tvNewsTitle = (TextView) holder.findView(R.id.tvNewsTitle);
            if (isRead(item.getId())) {
                tvNewsTitle.setTextColor(readColor);
            } else {
                tvNewsTitle.setTextColor(normalColor);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                tvNewsTitle.setVisibility(View.VISIBLE);
                tvNewsTitle.setText(item.getTitle());
            } else {
                tvNewsTitle.setVisibility(View.GONE);
            }
            // The label starts empty and stays empty when the type matches neither case, which
            // hides tvStock below.
            StringBuffer sb = new StringBuffer();
            if ("5".equals(type)) {
                List<Map<String, Object>> secuList = item.getSecuList();
                // Only the first entry of the securities list is used; a null or empty list leaves
                // the label empty. For example, a first entry with secuSName "ABC" and
                // secuFullCode "123" gives "ABC(123)".
                if (secuList != null && secuList.size() > 0) {
                    Map<String, Object> secuMap = secuList.get(0);
                    sb.append(ThirdMarketUtils.toSafeString(secuMap.get("secuSName")));
                    sb.append("(");
                    sb.append(ThirdMarketUtils.toSafeString(secuMap.get("secuFullCode")));
                    sb.append(")");
                }
            } else if ("6".equals(type)) {
                sb.append(item.getCodename());
            }
            // Visibility is set in both branches because rows are reused across items with and
            // without a label.
            if (!TextUtils.isEmpty(sb.toString())) {
                tvStock.setVisibility(View.VISIBLE);
                tvStock.setText(sb.toString());
            } else {
                tvStock.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
