package com.elveza.android.trade.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.common.adapter.CommonListAdapter;
import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.trade.widget.SimpleTabLayout;
import com.elveza.android.trade.widget.TimeChooseQueryView;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.response.fund.BillResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-share account's delivery statement (交割单), shown by the trade frame for the flag "jgd":
 * the deals between the days chosen (a month back to today at first; 308), each with its price,
 * quantity, fees and the cash it moved. The HK connect and credit statements are this page with
 * their own message ({@link #getMsgId}).
 */
public class TradeBillFragment extends TradeListBaseFragment<BillResponse.Row> {

    protected TimeChooseQueryView timeChooseView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_bill;
    }

    @Override
    protected int getMsgId() {
        return 308;
    }

    @Override
    protected void initAdapter() {
        adapter = new BillAdapter(mActivity, new ArrayList<BillResponse.Row>());
    }

    @Override
    protected void initViewLastChance() {
        ((ListHeadView) rootView.findViewById(R.id.list_head_view)).setTitles(getResources().getStringArray(R.array.trade_bill_titles));
        timeChooseView = (TimeChooseQueryView) rootView.findViewById(R.id.time_choose_view);
        timeChooseView.setOnQueryListener(new TimeChooseQueryView.OnQueryListener() {
            @Override
            public void onQuery() {
                refresh();
            }
        });
    }

    /** Asks the deals of the days chosen; a start after the end, or beyond a year, is told instead. */
    @Override
    protected void onRefresh() {
        if (!timeChooseView.isTimeValid()) {
            AccountCipher.showInvalidTimeTip(mActivity);
            onLoadEnd();
        } else if (timeChooseView.isRangeOver(366)) {
            AccountCipher.showRangeExceededTip(mActivity);
            onLoadEnd();
        } else {
            sendRequest(new TradeNetworkRequest(new BankBalanceRequest((short) getMsgId(),
                    timeChooseView.getStartTimeString(), timeChooseView.getEndTimeString()).build(), 0, null));
        }
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_trade_bill);
    }

    /** A deal: day and business, name and code, price and quantity, the cash moved and the fees. */
    static class BillAdapter extends CommonListAdapter<BillResponse.Row> {

        BillAdapter(Context context, List<BillResponse.Row> rows) {
            super(context, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_bank_day_account, parent, false);
            }
            BillResponse.Row row = dataList.get(position);
            List<SimpleTabLayout.TabItem> tabs = SimpleTabLayout.TabListBuilder.buildTabs(
                    new String[]{AccountCipher.formatDate(row.date), row.name, row.price, row.settled},
                    new String[]{row.business, row.code, row.quantity,
                            context.getString(R.string.trade_bill_fee, row.fee)});
            formatTabs(tabs);
            ((SimpleTabLayout) convertView.findViewById(R.id.simple_tab_layout)).setTabList(tabs);
            return convertView;
        }
    }
}
