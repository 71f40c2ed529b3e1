/*
 * Binds RptThemeSearch rows from a theme search and sends taps to an optional ThemeSearchCallback.
 * The follow button flips isFollowed on the item, redraws the list and then reports the new state.
 * A tap elsewhere on the row hands the whole item to onSearchResult.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.RptThemeSearch;

/** The rows of the themes found by a search: the theme, its rise and its follow button. */
public class ThemeSearchRequest extends BaseItemAdapter<RptThemeSearch> {

    public interface ThemeSearchCallback {
        void toggleFocus(boolean addFollow, String categoryCode);

        void onSearchResult(RptThemeSearch item);
    }

    private ThemeSearchCallback callback;

    public void setCallback(ThemeSearchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_theme_search;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final RptThemeSearch item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.getCategoryName());
        showRise((TextView) holder.getView(R.id.tv_increase), item.getZdf());
        TextView focus = holder.getView(R.id.v_follow_or_cancel);
        // The label follows isFollowed at bind time, and the redraw after a toggle refreshes it.
        focus.setText(item.isFollowed() ? "已关注" : "+关注");
        focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set the follow state is left unchanged, so the label never
                // drifts from what the callback has been told.
                if (callback != null) {
                    item.setIsFollowed(!item.isFollowed());
                    notifyDataSetChanged();
                    callback.toggleFocus(item.isFollowed(), item.getCategoryCode());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSearchResult(item);
                }
            }
        });
    }
}
