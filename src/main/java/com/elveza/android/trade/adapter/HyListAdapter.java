package com.elveza.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.credit.CreditCashRepayHy;

import java.util.List;

/**
 * The lending contracts of the direct stock repayment: stock, quantity lent and returned, unpaid
 * interest, due date; a tap on a row takes its stock.
 */
public class HyListAdapter extends BaseAdapter {

    /** Told when a contract is tapped. */
    public interface HyClickListener {
        void onItemClick(CreditCashRepayHy item);
    }

    private final List<CreditCashRepayHy> items;
    private final Context context;
    private HyClickListener listener;

    public HyListAdapter(List<CreditCashRepayHy> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setHyClickListener(HyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_credit_repay, parent, false);
        }
        final CreditCashRepayHy item = items.get(position);
        ((TextView) convertView.findViewById(R.id.repay_title)).setText(item.name + " " + item.code);
        ((TextView) convertView.findViewById(R.id.repay_detail)).setText("融券数量 " + item.rqsl + "  已还 "
                + item.yhzqsl + "  未还息费 " + item.whxf + "\n到期日 " + item.dqrq);
        convertView.findViewById(R.id.repay_btn).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }
}
