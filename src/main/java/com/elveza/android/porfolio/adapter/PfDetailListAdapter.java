/*
 * Fills the rows of a list with portfolios, using the same row layout as the correlation list:
 * name, owner nickname, net value as given, and the change rate formatted and coloured by the
 * portfolio utilities. Rows have no click handling here.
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
import com.elveza.service.portfolio.bean.RPfDetailInfo;

import java.util.ArrayList;
import java.util.List;

/** Rows of portfolios: name and owner, latest net value and latest change. */
public class PfDetailListAdapter extends BaseAdapter {

    private final Activity activity;
    private List<RPfDetailInfo> list = new ArrayList<>();

    public PfDetailListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Holds the given list without redrawing; notifyDataSetChanged follows it.
     */
    public void setList(List<RPfDetailInfo> list) {
        this.list = list;
    }

    public void clear() {
        // Swaps in a fresh empty list rather than emptying the one from setList, so the caller's
        // list keeps its rows.
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RPfDetailInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one, else inflates a new one without attaching it to
        // the parent.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.pf_item_pf_detail, parent, false);
        RPfDetailInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.tv_pf_name)).setText(info.getZhuheName());
        ((TextView) view.findViewById(R.id.tv_pf_owner)).setText(info.getUidNick());
        ((TextView) view.findViewById(R.id.tv_pf_jz)).setText(info.getJz());
        TextView rate = (TextView) view.findViewById(R.id.tv_pf_rate);
        rate.setText(PfFormatUtil.formatRate(info.getRate(), false));
        rate.setTextColor(PfColorUtil.getRateColor(info.getRate()));
        return view;
    }
}
