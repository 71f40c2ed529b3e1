/*
 * Binds stock messages to list rows and routes taps by message type. Each row shows the stock
 * name, the content, an hour-and-minute time cut from showTime, and an icon for notices and
 * reports. The title turns the read color once the item key plus the stock bar id has been marked
 * read. A tap opens the stock screen for price alerts and the post content screen for other types,
 * then marks the message read with that same key.
 */
package com.elveza.android.news.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.mynews.bean.selfmsg.SelfMsgItem;
import com.elveza.service.mynews.bean.selfmsg.SelfMsgValue;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

public abstract class SelfMsgAdapter extends NewsItemAdapter {

    @Override
    public int onGetItemLayoutId() {
        return R.layout.item_self_selected_msg_list;
    }

    @Override
    public void onFillItemView(ItemViewHolder holder, Object object, int position) {
        SelfMsgItem data = (SelfMsgItem) object;
        bindSelfMsgItem(holder, data, position);
    }

    public void bindSelfMsgItem(final ItemViewHolder holder, final SelfMsgItem item, int position) {
        TextView tvTitle = (TextView) holder.getView(R.id.item_title);
        TextView tvTime = (TextView) holder.getView(R.id.item_time);
        TextView tvContent = (TextView) holder.getView(R.id.item_content);
        View iconImg = holder.getView(R.id.item_img);

        final SelfMsgValue value = item.getValue();
        String showTime = value.getShowTime();
        tvTitle.setText(value.getStockName());
        if (isRead(item.getKey() + value.getStockBarId())) {
            tvTitle.setTextColor(readColor);
        } else {
            tvTitle.setTextColor(normalColor);
        }
        tvContent.setText(value.getContent());
        String time = "";
        try {
            // Characters 11 to 15 are taken, which for a yyyy-MM-dd HH:mm:ss string is HH:mm; a
            // null or shorter string throws, is caught, and leaves the time empty.
            time = showTime.substring(11, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvTime.setText(time);
        String type = item.getType();
        if ("notice".equals(type)) {//公告
            iconImg.setBackgroundResource(R.drawable.call_center_gg);
        } else if ("report".equals(type)) {//研报
            iconImg.setBackgroundResource(R.drawable.call_center_yb);
        } else {
            // Other types clear the icon so a recycled row drops the previous one.
            iconImg.setBackgroundResource(0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SelfMsgValue clickedValue = item.getValue();
                String stockBarId = clickedValue.getStockBarId();
                // Without a stock bar id the tap does nothing, and the message is not marked read
                // either.
                if (TextUtils.isEmpty(stockBarId)) {
                    return;
                }
                if ("price_alert".equals(item.getType())) { // 个股预警消息类型
                    try {
                        EMLogEvent.w(v, "xiaoxi.zixuan.view.gj");
                        Intent intent = new Intent();
                        intent.setClassName(holder.itemView.getContext(), "com.elveza.android.activity.StockActivity");
                        // The stock code is read as two comma-separated parts, the first choosing
                        // the market prefix and the second the code; a value without a comma
                        // throws, is caught, and the message is still marked read afterward.
                        String[] codes = clickedValue.getStockCode().split(",");
                        String stockCode = StockCodeUtil.joinCode(StockCodeUtil.getMarketPrefix(codes[0]), codes[1]);
                        Stock stock = new Stock(stockCode, clickedValue.getStockName());
                        intent.putExtra("stock", stock);
                        holder.itemView.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { // 非个股预警消息类型
                    if ("notice".equals(item.getType())) {//公告
                        EMLogEvent.w(v, "xiaoxi.zixuan.view.gg");
                    } else {
                        EMLogEvent.w(v, "xiaoxi.zixuan.view.yb");
                    }
                    Intent intent = new Intent();
                    // Screens are started by class name string, so a renamed activity fails only
                    // at run time.
                    intent.setClassName(holder.itemView.getContext(), "com.elveza.android.gubainfo.activity.GubaContentActivity");
                    intent.putExtra("mainpostid", clickedValue.getStockBarId());
                    holder.itemView.getContext().startActivity(intent);
                }
                NewsReadCache.markRead(item.getKey() + stockBarId);
            }
        });
    }
}
