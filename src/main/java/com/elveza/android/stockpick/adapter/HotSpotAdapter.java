/*
 * Binds each RecentHot item into one card and routes its taps to an optional ItemClickListener.
 * The theme's rise comes from the item itself. The leading stock's rise is looked up through
 * quoteOf on its market-qualified code. The follow button updates the item in place and redraws
 * the whole list before telling the listener. A tap anywhere else on the card reports the theme.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.RecentHot;

/** The cards of the recently hot themes: the theme, its rise, its follow button and its leading stock. */
public class HotSpotAdapter extends BaseItemAdapter<RecentHot> {

    /**
     * Callbacks for the card. With none set, taps do nothing, and the follow toggle on the item is
     * skipped as well.
     */
    public interface ItemClickListener {
        void onItemClick(boolean isSwipe, String categoryCode, String categoryName, String categoryUrl);

        void onFocusClick(boolean focus, String categoryCode);
    }

    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_recent_hot;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final RecentHot item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.getCategoryName());
        showRise((TextView) holder.getView(R.id.tv_increase), item.getZdf());
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        showRise((TextView) holder.getView(R.id.tv_stock_rise), quoteOf(item.getCodeWithMarket()));
        TextView focus = holder.getView(R.id.v_follow_or_cancel);
        focus.setText(item.isFollow() ? "已关注" : "+关注");
        focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    item.setFocused(!item.isFollow());
                    notifyDataSetChanged();
                    listener.onFocusClick(item.isFollow(), item.getCategoryCode());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // isSwipe is always false from this adapter.
                    listener.onItemClick(false, item.getCategoryCode(), item.getCategoryName(), item.getCategoryUrl());
                }
            }
        });
    }
}
