/*
 * Binds each repayment contract to one row of title, detail and repay button, and passes button
 * taps with the contract to one listener. The contract's type picks the wording: 1 for a lending
 * contract, 0 for a financing contract, and any other value for the summary row. HyListAdapter
 * reuses the list and context and binds its own rows.
 */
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
 * The rows of the direct cash repayment: the sum of all contracts, then each financing contract
 * (amount, unpaid total, principal and interest, due date) and each lending contract (quantity,
 * unpaid interest); each row's button repays it.
 */
public class RepayAdapter extends BaseAdapter {

    /** Told when a row's repay button is tapped. */
    public interface OnRepayClickListener {
        void onRepayClick(CreditCashRepayHy repay);
    }

    /**
     * Protected so a subclass can bind the same contracts in its own getView.
     */
    protected final List<CreditCashRepayHy> items;
    protected final Context context;
    private OnRepayClickListener listener;

    public RepayAdapter(List<CreditCashRepayHy> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnRepayClickListener(OnRepayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view.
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
        String title;
        String detail;
        // Type 1 shows quantity and unpaid interest. Type 0 shows amount, unpaid total, principal,
        // interest and due date.
        if (item.type == 1) {
            title = item.name + " " + item.code + " 融券";
            detail = "融券数量 " + item.rqsl + "  未还息费 " + item.whxf + "\n到期日 " + item.dqrq;
        } else if (item.type == 0) {
            title = item.name + " " + item.code + " 融资";
            detail = "融资金额 " + item.rzje + "  未还总额 " + item.whze + "\n未还本金 " + item.whbj
                    + "  未还息费 " + item.whxf + "  到期日 " + item.dqrq;
        } else {
            // Any type other than 0 or 1 shows only the name and the financing totals, with no
            // code and no due date.
            title = item.name;
            detail = "融资金额 " + item.rzje + "  未还总额 " + item.whze + "\n未还本金 " + item.whbj
                    + "  未还息费 " + item.whxf;
        }
        ((TextView) convertView.findViewById(R.id.repay_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.repay_detail)).setText(detail);
        // The listener is set on every bind so a recycled row repays the contract now at this
        // position.
        convertView.findViewById(R.id.repay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRepayClick(item);
                }
            }
        });
        return convertView;
    }
}
