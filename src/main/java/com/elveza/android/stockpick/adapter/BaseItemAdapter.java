package com.elveza.android.stockpick.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.service.bean.HQData;

import java.util.Map;

/**
 * A list's rows of one layout: the subclass names the layout and binds each item to a row; a tap
 * goes to the {@link ItemClickListener} that the subclass's rows call. Rows that show a stock's
 * quote find it among the last quotes set, by the code with market.
 */
public abstract class BaseItemAdapter<T> extends ListAdapter2<T> {

    protected ItemClickListener itemClickListener;
    private Map<String, HQData> quotes;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public Map<String, HQData> getQuotes() {
        return quotes;
    }

    public void setQuotes(Map<String, HQData> quotes) {
        this.quotes = quotes;
    }

    public Map<String, HQData> getQuoteMap() {
        return quotes;
    }

    public void setQuoteMap(Map<String, HQData> quotes) {
        this.quotes = quotes;
    }

    /** The last quote of the stock, or null. */
    protected HQData quoteOf(String codeWithMarket) {
        return quotes == null ? null : quotes.get(codeWithMarket);
    }

    /** Shows a rise as text in its colour; no quote shows the placeholder. */
    protected static void showRise(TextView view, HQData quote) {
        view.setText(quote == null ? DataDefaults.EMPTY_VALUE : quote.getDisplayChange());
        view.setTextColor(quote == null ? RiseColorUtil.getFlatColor() : RiseColorUtil.getColor(quote.getChange()));
    }

    /** Shows a rise written as text ("1.20%") in its colour. */
    protected static void showRise(TextView view, String rise) {
        view.setText(rise == null || rise.isEmpty() ? DataDefaults.EMPTY_VALUE : rise);
        view.setTextColor(RiseColorUtil.getColor(rise));
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, getItem(position), position);
    }
}
