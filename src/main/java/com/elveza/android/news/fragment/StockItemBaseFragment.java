/*
 * Base for per-stock news list fragments. onCreateView inflates the shared list layout and lets
 * the subclass build its presenter in initViews. It then stores an item-click callback in the
 * adapter's context map, so initViews must assign presenter first. When onLoad delivers a stock
 * whose code differs from the current one, subclass state is cleared, paging is reset, and refresh
 * hands the stock to the subclass's loadStock. The stock is also placed in the adapter's context
 * map under stockKey. The PageContext made in onCreate collects the subclasses' loaders and is
 * released in onDestroy.
 */
package com.elveza.android.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.data.ContextKey;
import com.elveza.android.display.adapter.base.BaseListAdapter;
import com.elveza.android.display.adapter.base.BaseViewHolder;
import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.presenter.ListOwner;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.news.R;
import com.elveza.android.news.callback.ItemClickCallback;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.StockItemListItem;
import com.elveza.stock.bean.Stock;

import java.util.HashMap;
import java.util.Map;

public abstract class StockItemBaseFragment<M extends DisplayModel, A extends BaseListAdapter> extends com.elveza.android.base.StockItemBaseFragment implements ListOwner<M, A> {

    /**
     * Keys under which adapters read shared objects from their context map: the click callback and
     * the current stock.
     */
    public static final ContextKey<ItemClickCallback> itemClickKey = ContextKey.create("$ItemClick");
    public static final ContextKey<Stock> stockKey = ContextKey.create("$Stock");
    /**
     * Assigned by the subclass in initViews, so it is null until the view exists, which is why
     * onResume checks it.
     */
    protected LoadMoreListPresenter<M, A> presenter;
    protected Stock stock;
    /**
     * Chooses the click target and id field: 1 opens news detail by code, while 2 and 3 open a
     * post by info code. Read in onAttach, with 1 as the default.
     */
    protected int newsType;
    private PageContext statsHelper;

    public PageContext getStatsHelper() {
        return statsHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        newsType = getParameter("NEWS_TYPE", 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsHelper = new PageContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_stock_item_list, container, false);

        initViews(view);
        // Must follow initViews, because bindItemClick dereferences presenter.
        bindItemClick();
        return view;
    }

    private void bindItemClick() {
        presenter.getAdapter().getContextMap().put(itemClickKey, new ItemClickCallback() {
            @Override
            public boolean isRead(String id) {
                return NewsReadCache.isRead(id);
            }

            @Override
            public void onClick(BaseViewHolder viewHolder, StockItemListItem dataItem, int position) {

                String newsId = dataItem.getCode();
                // For newsType 2 or 3 the id comes from getInfoCode instead of getCode. Case 2
                // then passes "3" to openGubaPost and case 3 passes "2".
                if (2 == newsType || 3 == newsType) {
                    newsId = dataItem.getInfoCode();
                }
                try {
                    String type = "";
                    // An empty id skips navigation, but the click is still logged below.
                    if (StringUtils.isNotEmpty(newsId)) {
                        switch (newsType) {
                            case 1:
                                NewsNavigator.openNewsDetail(viewHolder.itemView.getContext(), viewHolder.itemView, newsId, "1", false);
                                break;
                            case 2:
                                type = "";
                                NewsNavigator.openGubaPost(viewHolder.itemView, newsId, "3");
                                break;
                            case 3:
                                type = "";
                                NewsNavigator.openGubaPost(viewHolder.itemView, newsId, "2");
                                break;
                        }
                    }
                    // Location is one-based, so the first row (position 0) logs "1". type is left
                    // empty in every branch.
                    Map<String, String> params = new HashMap<>();
                    params.put("Label", "");
                    params.put("Location", String.valueOf(position + 1));
                    params.put("stock", stock.getStockNum());
                    NewsClickLogger.logClick(getView(), type, newsId, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped before onCreateView. Otherwise it reloads read ids and redraws rows, so each row
        // asks NewsReadCache.isRead again through the click callback.
        if (presenter != null) {
            NewsReadCache.loadReadIds();
            presenter.getLoadMoreAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the PageContext that subclasses registered their loaders with.
        statsHelper.release();
    }

    protected abstract void initViews(View view);

    @Override
    protected void onLoad(Stock newStock) {
        //检查股票是否发生变化
        boolean isDataChanged = !(stock != null && stock.getCode().equals(newStock.getCode()));

        this.stock = newStock;
        // The adapter may not exist yet; the stock is still kept in the field for refresh.
        if (presenter != null && presenter.getAdapter() != null) {
            presenter.getAdapter().getContextMap().put(stockKey, stock);
        }
        // isDataChanged is true for the first stock and whenever the code differs. Loading the
        // same code again only updates the context-map entry, while a new code clears subclass
        // data, resets paging and reloads through refresh.
        if (isDataChanged) {
            //重新加载
            resetData();
            presenter.resetLoadMore();
            refresh();
        }
    }

    /**
     * 重置当前Fragment内部数据
     */
    protected void resetData() {
    }

    protected abstract void loadStock(Stock stock);

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // Vertical linear list with nested scrolling disabled and a fixed size.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public void refresh() {
        // Does nothing until onLoad has supplied a stock; otherwise hands the current stock to the
        // subclass.
        if (stock != null) {
            loadStock(stock);
        }
    }
}
