package com.elveza.android.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsImageLoader;

import skin.lib.SkinManager;

/**
 * Base of the news lists' adapters: each row is made from {@link #onGetItemLayoutId()} and filled
 * by {@link #onFillItemView}; a news already read shows in {@link #readColor}.
 */
public abstract class NewsItemAdapter extends ListAdapter2 {

    protected int readColor;
    protected int normalColor;

    public NewsItemAdapter() {
        loadColors();
    }

    private void loadColors() {
        readColor = SkinManager.getSkinTheme().getColor(R.color.news_read_text);
        normalColor = SkinManager.getSkinTheme().getColor(R.color.news_title_text);
    }

    protected int onGetItemLayoutId() {
        return R.layout.item_news_list;
    }

    protected abstract void onFillItemView(ItemViewHolder holder, Object item, int position);

    /** Whether the news of this id was read. */
    protected abstract boolean isRead(String newsId);

    /** Redraws the rows in the current theme's colours. */
    public void applySkin() {
        loadColors();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(onGetItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onFillItemView((ItemViewHolder) holder, getItem(position), position);
    }

    /** Fills a row of {@code item_news_list}: title in the read or unread colour, digest, time and image. */
    protected void bindRow(ItemViewHolder holder, String id, String title, String digest, String time, String image) {
        TextView titleView = (TextView) holder.findView(R.id.news_item_title);
        titleView.setText(title);
        titleView.setTextColor(id != null && isRead(id) ? readColor : normalColor);
        setText((TextView) holder.findView(R.id.news_item_digest), digest);
        setText((TextView) holder.findView(R.id.news_item_time), time);
        ImageView imageView = (ImageView) holder.findView(R.id.news_item_image);
        if (imageView != null) {
            if (TextUtils.isEmpty(image)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                NewsImageLoader.displayImage(image, imageView, R.drawable.news_topic_banner_default,
                        R.drawable.news_topic_banner_default);
            }
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
