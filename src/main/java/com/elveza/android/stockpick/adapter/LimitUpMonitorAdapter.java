/*
 * Binds LimitUpMonitor items into limit-up rows whose layout depends on the monitor type fixed at
 * construction. The shared name, code, price and rise cells, and the row tap, go through the
 * nested LimitUpRowBinder. LimitUpRegularsAdapter also uses that binder, so a change there alters
 * both lists. Type 1 adds the sealed time; every other type leaves it out.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.service.bean.LimitUpMonitor;

/**
 * The rows of the day's limit-up stocks: name and code, price, rise and gene; the natural
 * limit-ups (type 1) also show when the limit was sealed, in a row that scrolls sideways.
 */
public class LimitUpMonitorAdapter extends BaseItemAdapter<LimitUpMonitor> {

    private final int monitorType;

    public LimitUpMonitorAdapter(int monitorType) {
        this.monitorType = monitorType;
    }

    @Override
    protected int getLayoutId() {
        // Only type 1 picks the natural limit-up layout. Any other value, 0 or negative included,
        // falls to the quality-gene layout, which bindItem does not ask for tv_seal_time.
        return monitorType == 1 ? R.layout.stkpick_item_limit_up_nature : R.layout.stkpick_item_quality_gene;
    }

    @Override
    protected void bindItem(final BaseViewHolder holder, LimitUpMonitor item, final int position) {
        LimitUpRowBinder.bind(holder, item.getName(), item.getSecurityCode(), item.getNew(), item.getZf());
        ((SimpleScaleTextView) holder.getView(R.id.tv_gene)).setText(item.getLimitUpGene());
        if (monitorType == 1) {
            ((SimpleScaleTextView) holder.getView(R.id.tv_seal_time)).setText(item.getSealedDateTime());
        }
        LimitUpRowBinder.onClick(holder, itemClickListener, position);
    }

    /** The cells that the limit-up rows share. */
    static final class LimitUpRowBinder {

        private LimitUpRowBinder() {
        }

        static void bind(BaseViewHolder holder, String name, String code, String price, String rise) {
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_name)).setText(name);
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_code)).setText(code);
            SimpleScaleTextView priceView = holder.getView(R.id.tv_price);
            SimpleScaleTextView riseView = holder.getView(R.id.tv_increase);
            priceView.setText(price);
            riseView.setText(rise);
            // One color, chosen from the rise text, paints both the price and the rise, so the two
            // always match.
            int color = RiseColorUtil.getColor(rise);
            priceView.setTextColor(color);
            riseView.setTextColor(color);
        }

        /**
         * Both the position and the listener are captured when the row is bound. A listener set
         * later only reaches rows bound after it.
         */
        static void onClick(final BaseViewHolder holder, final ItemClickListener listener, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }
    }
}
