/*
 * Shows the stock's plain news list. The presenter, built with this fragment as owner, gets a
 * StockItemListLoader from createRequestModel, registered with the page context. loadStock points
 * that loader at the stock with channel "secuQuoteNews" and type 1, then resets and refreshes it.
 */
package com.elveza.android.news.fragment;

import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.news.adapter.NewsListAdapter;
import com.elveza.android.news.list.StockItemListLoader;
import com.elveza.stock.bean.Stock;

public class StockItemNewsListFragment extends StockItemBaseFragment {

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createNewsLoader(callback);
    }

    @Override
    public ListAdapter2 createAdapter() {
        return createNewsAdapter();
    }

    @Override
    protected void initViews(View view) {
        presenter = new LoadMoreListPresenter<>(this);
        presenter.initWithView(view);
    }

    public NewsListAdapter createNewsAdapter() {
        return new NewsListAdapter();
    }

    public StockItemListLoader createNewsLoader(DataCallback callback) {
        StockItemListLoader loader = new StockItemListLoader(true, callback);
        getStatsHelper().register(loader);
        return loader;
    }

    @Override
    protected void loadStock(Stock stock) {
        ((StockItemListLoader) presenter.getModel()).setQueryParams(stock, "secuQuoteNews", 1);
        // Reset before refresh so the first page for the new query replaces any earlier pages.
        presenter.getModel().reset();
        presenter.refresh();
    }
}
