package com.elveza.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.credit.CreditCashRepayHy;

import java.util.List;

/**
 * The lending contracts of the direct stock repayment, in the rows of the repayment list: stock,
 * quantity lent and returned, unpaid interest, due date; a tap on a row takes its stock.
 */
public class HyListAdapter extends RepayAdapter {

    /** Told when a contract is tapped. */
    public interface HyClickListener {
        void onItemClick(CreditCashRepayHy item);
    }

    private HyClickListener listener;

    public HyListAdapter(List<CreditCashRepayHy> items, Context context) {
        super(items, context);
    }

    public void setHyClickListener(HyClickListener listener) {
        this.listener = listener;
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
