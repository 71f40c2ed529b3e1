/*
 * Keeps the rows in a list the adapter owns. The constructor copies the given data, and setData
 * replaces it, addData appends to it and clearData empties it; those three notify the list view.
 * The row-button callback and the list view are stored for subclasses, which draw the rows.
 */
package com.elveza.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the trade list adapters: holds the rows and the callback of the row buttons.
 */
public abstract class TradeListAdapter<T> extends BaseAdapter {

    /** The row buttons: quote, sell, buy, and a tap on a holding. */
    public interface ClickCallback<T> {
        void onHqBtnClick(String stockCode, String stockName);

        void onSellBtnClick(String stockCode, String stockName, String market, String gddm);

        void onBuyBtnClick(String stockCode, String stockName);

        void onHoldingClick(ArrayList<T> rows, int index);
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Filled by copying, so later changes to the caller's list do not reach the rows. getData,
     * getList and getItems all return this same live list, and changes made through them show only
     * after notifyDataSetChanged.
     */
    protected final ArrayList<T> list = new ArrayList<T>();
    protected ClickCallback<T> clickCallback;
    protected com.elveza.android.trade.widget.TradeListViewV3 listView;

    public TradeListAdapter(Context context, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (data != null) {
            list.addAll(data);
        }
    }

    /** The list the rows are shown in. */
    public void setListView(com.elveza.android.trade.widget.TradeListViewV3 listView) {
        this.listView = listView;
    }

    public void setClickCallback(ClickCallback<T> clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Null is taken as no rows: the list is left empty and the view is still notified.
     */
    public void setData(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Null adds nothing, but the view is still notified.
     */
    public void addData(List<T> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return list;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public ArrayList<T> getItems() {
        return getList();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after setData the same id can name a different row.
        return position;
    }
}
