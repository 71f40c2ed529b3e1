/*
 * Fills the rows of a list with the portfolios that hold a stock. Each row shows the portfolio's
 * name, its owner's nickname, the stock's share as a percentage, and the earnings rate formatted
 * and coloured by the portfolio utilities. A tap on a row hands that row's item to the listener,
 * if one is set.
 */
package com.elveza.android.porfolio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.util.PfColorUtil;
import com.elveza.android.porfolio.util.PfFormatUtil;
import com.elveza.service.portfolio.bean.PfRelatedItem;

import java.util.ArrayList;
import java.util.List;

/** The portfolios that hold a stock: name and owner, total earnings and the stock's share; a tap opens one. */
public class CorrelationAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(PfRelatedItem data);
    }

    private final Activity activity;
    private List<PfRelatedItem> data = new ArrayList<>();
    private OnItemClickListener listener;

    public CorrelationAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list itself and does not redraw, so notifyDataSetChanged is called after it.
     */
    public void setData(List<PfRelatedItem> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list held from setData and redraws, so the list shows no rows.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PfRelatedItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, else inflates the row layout without
        // attaching it to the parent.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.pf_item_pf_detail, parent, false);
        final PfRelatedItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_pf_name)).setText(item.getZhuheName());
        ((TextView) view.findViewById(R.id.tv_pf_owner)).setText(item.getUidNick());
        ((TextView) view.findViewById(R.id.tv_pf_jz)).setText("仓位 " + item.getCw() + "%");
        TextView rate = (TextView) view.findViewById(R.id.tv_pf_rate);
        rate.setText(PfFormatUtil.formatRate(item.getYkRate(), false));
        rate.setTextColor(PfColorUtil.getRateColor(item.getYkRate()));
        // The listener is read when the tap happens, so a listener set after the rows are drawn
        // still gets the taps. Each binding replaces the row's former click handler, so a recycled
        // row hands over its current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return view;
    }
}
