/*
 * Binds RelevantStock rows into a sideways-scrolling row: three fixed cells followed by a variable
 * number of main-point cells. The count is read on every bind, so recycled rows are trimmed or
 * grown to match it. The price color is copied from the rise cell. A row tap reports the stock's
 * code, name and position.
 */
package com.elveza.android.stockpick.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.ui.TableItemContainer;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.RelevantStock;

/**
 * The rows of the stocks related to themes, which scroll sideways with the header: name and code,
 * price, rise, and one cell for each of the themes' main points.
 */
public class StockAdapter extends BaseItemAdapter<RelevantStock> {

    public interface OnStockClickListener {
        void onStockClick(String codeWithMarket, String name, int position);
    }

    private OnStockClickListener listener;
    /**
     * Number of cells after the first three children of each row. It is 0 until set, which leaves
     * only the fixed cells.
     */
    private int mainPointCount;

    /** The adapter of the list's rows. */
    public StockAdapter(RecyclerView list) {
    }

    public void setOnStockClickListener(OnStockClickListener listener) {
        this.listener = listener;
    }

    /** How many main-point cells each row has. */
    public void setExtraColumnCount(int count) {
        mainPointCount = count;
    }

    public void setMainPointCount(int count) {
        setExtraColumnCount(count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_relevant_stock;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final RelevantStock item, final int position) {
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        ((TextView) holder.getView(R.id.tv_stock_code)).setText(item.getSecuCode());
        TextView price = holder.getView(R.id.tv_price);
        price.setText(item.getCurrentPrice());
        showRise((TextView) holder.getView(R.id.tv_increase), item.getPchg());
        // Must follow showRise, because the color is read back from the rise view that showRise
        // just set.
        price.setTextColor(((TextView) holder.getView(R.id.tv_increase)).getCurrentTextColor());
        TableItemContainer row = holder.getContainer();
        SparseArray<RelevantStock.MainPoint> points = item.getMainPointMap();
        // Trims surplus cells left by a recycled row. For example, with mainPointCount 2, a row of
        // 7 children loses two from the end, leaving 5.
        while (row.getChildCount() > 3 + mainPointCount) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        for (int i = 0; i < mainPointCount; i++) {
            TextView cell = (TextView) row.getChildAt(3 + i);
            // A missing child means the row has too few cells. A new cell 220 dp wide, with 10 dp
            // side padding, is appended and takes its text color from the name view.
            if (cell == null) {
                cell = new TextView(row.getContext());
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setMaxLines(2);
                cell.setTextColor(((TextView) holder.getView(R.id.tv_stock_name)).getCurrentTextColor());
                cell.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), 0);
                row.addView(cell, new LinearLayout.LayoutParams(DensityUtil.dp2px(220), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Points fill cells in SparseArray key order. Cells beyond the item's points are
            // blanked, so text from a recycled row does not linger.
            cell.setText(i < points.size() ? points.valueAt(i).getContent() : "");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStockClick(item.getCodeWithMarket(), item.getSecuName(), position);
                }
            }
        });
    }
}
