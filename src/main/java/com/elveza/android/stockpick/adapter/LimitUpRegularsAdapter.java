package com.elveza.android.stockpick.adapter;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.service.bean.DigRecent;

/** The rows of the stocks that often reach their limit up: their limit-ups of a month and the last one's date. */
public class LimitUpRegularsAdapter extends BaseItemAdapter<DigRecent> {

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_limit_up_regulars;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, DigRecent item, int position) {
        LimitUpMonitorAdapter.LimitUpRowBinder.bind(holder, item.getName(), item.getSecurityCode(), item.getNew(), item.getZdf());
        ((SimpleScaleTextView) holder.getView(R.id.tv_times)).setText(item.getLimitUpTimes());
        ((SimpleScaleTextView) holder.getView(R.id.tv_date)).setText(item.getLastLimitUpDate());
        LimitUpMonitorAdapter.LimitUpRowBinder.onClick(holder, itemClickListener, position);
    }
}
