package com.elveza.android.stockpick.adapter;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.service.bean.DigDNA;

/** The rows of the stocks of good limit-up genes: name and code, price, rise and gene score. */
public class DigDnaAdapter extends BaseItemAdapter<DigDNA> {

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_quality_gene;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, DigDNA item, int position) {
        LimitUpMonitorAdapter.LimitUpRowBinder.bind(holder, item.getName(), item.getSecurityCode(), item.getNew(), item.getZdf());
        ((SimpleScaleTextView) holder.getView(R.id.tv_gene)).setText(item.getDNA());
        LimitUpMonitorAdapter.LimitUpRowBinder.onClick(holder, itemClickListener, position);
    }
}
