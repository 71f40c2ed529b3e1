/*
 * Lists the HK connect exchange rates with the shared list screen. onRefresh sends a 5000 request
 * built by BankBalanceRequest, and the base class fills the adapter with the reply's Rate rows.
 * Each row is drawn as a three-cell tab strip of channel, buy and sell, with the formatted date
 * under the channel.
 */
package com.elveza.android.trade.fragment.ggt;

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
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.response.service.Msg5000Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK connect exchange rates, shown by the trade frame for the flag "ggtExchangeRate" (the HK
 * connect home's "汇率"): per channel the reference rates (HKD to RMB) for buying and selling of
 * the day (5000).
 */
public class GGTExchangeRateFragment extends TradeListBaseFragment<Msg5000Response.Rate> {

    @Override
    protected int getLayoutId() {
        // Reuses the entrust list's layout, which holds the list_head_view that receives the rate
        // titles.
        return R.layout.fragment_tab_daily_entrust;
    }

    @Override
    protected int getMsgId() {
        return 5000;
    }

    @Override
    protected void initAdapter() {
        adapter = new CommonListAdapter<Msg5000Response.Rate>(mActivity, new ArrayList<Msg5000Response.Rate>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no view is recycled, and the tab list is reset on
                // every call, so a reused row shows only its new rate.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_bank_day_account, parent, false);
                }
                Msg5000Response.Rate rate = dataList.get(position);
                // Titles and subtitles pair by index: the formatted date goes under the channel,
                // and the buy and sell cells get empty subtitles.
                List<SimpleTabLayout.TabItem> tabs = SimpleTabLayout.TabListBuilder.buildTabs(
                        new String[]{rate.channel, rate.buy, rate.sell}, new String[]{AccountCipher.formatDate(rate.date), "", ""});
                // formatTabs is applied before the tabs are handed to the layout, so the row draws
                // the formatted cells.
                formatTabs(tabs);
                ((SimpleTabLayout) convertView.findViewById(R.id.simple_tab_layout)).setTabList(tabs);
                return convertView;
            }
        };
    }

    @Override
    protected void initViewLastChance() {
        ((ListHeadView) rootView.findViewById(R.id.list_head_view)).setTitles(getResources().getStringArray(R.array.ggt_exchange_rate_titles));
    }

    @Override
    protected void onRefresh() {
        // The message id from getMsgId, 5000, is narrowed to short as the request takes it.
        sendRequest(new TradeNetworkRequest(new BankBalanceRequest((short) getMsgId()).build(), 0, null));
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_ggt_exchange_rate);
    }
}
