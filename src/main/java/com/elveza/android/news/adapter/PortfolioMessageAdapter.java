/*
 * Binds portfolio trade messages to list rows and opens the matching portfolio on tap.
 * bindPortfolioItem fills each row from the PortfolioMessage inside the PortfolioData and stores
 * that message as the row's tag. onClick, shared by all rows, reads the tag back, marks the
 * message read and starts either the contest or the regular portfolio screen. The read key is the
 * portfolio id concatenated with the deal time, and bind and click must build it the same way for
 * the read color to take effect.
 */
package com.elveza.android.news.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.intent.IntentFactory;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.PortfolioData;
import com.elveza.service.news.bean.PortfolioMessage;

public abstract class PortfolioMessageAdapter extends NewsItemAdapter implements View.OnClickListener {
    /**
     * Width of the round badge used for plain buy and sell, 17 dp converted to pixels.
     */
    private final int circleWidth = DensityUtil.dpToPx(17.0F);
    /**
     * Side padding of the rectangular pending-order and cancel badges.
     */
    private final int paddingSmall = DensityUtil.dpToPx(2.0F);

    @Override
    public int onGetItemLayoutId() {
        return R.layout.item_portfolio_message;
    }


    @Override
    public void onFillItemView(ItemViewHolder holder, Object object, int position) {
        PortfolioData data = (PortfolioData) object;
        bindPortfolioItem(holder, data, position);
    }

    public void bindPortfolioItem(final ItemViewHolder holder, final PortfolioData data, int position) {
        final TextView tvPortfolioName = (TextView) holder.getView(R.id.tv_portfolio_name);
        final TextView tvOperate = (TextView) holder.getView(R.id.tv_operate);
        final TextView tvStockName = (TextView) holder.getView(R.id.stock_name);
        final TextView tvStockCode = (TextView) holder.getView(R.id.stock_code);
        final TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
        final TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        final TextView tvTag = (TextView) holder.getView(R.id.tv_portfolio_tag);

        final PortfolioMessage message = data.getMessage();
        // Style "2" marks a contest portfolio; the same check chooses the contest screen in
        // onClick.
        if ("2".equals(message.getStyle())) {
            tvTag.setVisibility(View.VISIBLE);
        } else {
            tvTag.setVisibility(View.GONE);
        }

        // 根据已读设置相应设置颜色
        if (isRead(message.getPortfolioId() + message.getDealTime())) {
            // Only the portfolio name, stock name and price change color; code, time and operation
            // keep theirs.
            setTextColorAll(readColor, tvPortfolioName, tvStockName, tvPrice);
        } else {
            setTextColorAll(normalColor, tvPortfolioName, tvStockName, tvPrice);
        }

        tvPortfolioName.setText(String.format(ResourceUtil.getString(R.string.follow_portfolio), message.getPortfolioName()));
        String operate = message.getOperate();
        if (StringUtils.isNotEmpty(operate)) {
            setOperateStyle(tvOperate, operate);
        } else {
            // Clearing text and background here keeps a recycled row from showing the previous
            // row's badge.
            tvOperate.setText("");
            tvOperate.setBackgroundResource(0);
        }
        tvStockName.setText(message.getStockName());
        tvStockCode.setText(message.getStockCode());
        tvPrice.setText(message.getPrice());
        tvTime.setText(DataDefaults.formatTime(message.getDealTime()));
        // The tag carries the message to the shared click listener, which ignores views whose tag
        // is missing or of another type.
        holder.itemView.setTag(message);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The event is logged before the tag check, so every tap is recorded even when nothing
        // opens.
        EMLogEvent.w(v, "xiaoxi.zuhe.view");
        if (v.getTag() == null) {
            return;
        }
        if (v.getTag() instanceof PortfolioMessage) {
            PortfolioMessage message = (PortfolioMessage) v.getTag();
            NewsReadCache.markRead(message.getPortfolioId() + message.getDealTime());

            if ("2".equals(message.getStyle())) {
                v.getContext().startActivity(IntentFactory.getContestPortfolioIntent(message.getPortfolioId()));
            } else {
                v.getContext().startActivity(IntentFactory.getPortfolioIntent(message.getPortfolioId()));
            }
        }
    }

    private void setOperateStyle(TextView tv, String op) {
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        // The text is trimmed before matching and shown trimmed. Buy and sell get a fixed-width
        // circle with no padding; cancelled buy or sell orders get a gray rectangle, and pending
        // buy or sell orders a red or blue rectangle sized to their text with small side padding.
        String operate = op.trim();
        int resId;
        switch (operate) {
            case "买":
                lp.width = circleWidth;
                resId = R.drawable.portfolio_circle_red;
                tv.setPadding(0, 0, 0, 0);
                break;
            case "卖":
                lp.width = circleWidth;
                resId = R.drawable.portfolio_circle_blue;
                tv.setPadding(0, 0, 0, 0);
                break;
            case "撤买":
            case "撤卖":
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                resId = R.drawable.portfolio_rect_solid_gray;
                tv.setPadding(paddingSmall, 0, paddingSmall, 0);
                break;
            case "委买":
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                resId = R.drawable.portfolio_rect_solid_red;
                tv.setPadding(paddingSmall, 0, paddingSmall, 0);
                break;
            case "委卖":
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                resId = R.drawable.portfolio_rect_solid_blue;
                tv.setPadding(paddingSmall, 0, paddingSmall, 0);
                break;
            // Any other text keeps its current padding and gets no background, since resource 0
            // clears it.
            default:
                resId = 0;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        tv.setLayoutParams(lp);
        tv.setText(operate);
        tv.setBackgroundResource(resId);
    }


    /**
     * Applies one color to any number of views; with no views passed it does nothing.
     */
    private void setTextColorAll(int color, TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setTextColor(color);
        }
    }
}
