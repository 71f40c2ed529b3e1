/*
 * Base for stock-pick screens that show a single list. Its onCreate calls the subclass's
 * createDataModel, createListAdapter and getTitleText, gives the adapter the model's data list,
 * and wraps the adapter in a LoadMoreAdapter. It wires pull-to-refresh, load-more and
 * reload-on-error to refreshList, loadMore and retryLoad, which do nothing unless overridden. The
 * activity is the DataCallback whose answers end the pull and update the footer and the empty
 * view. The model is built inside super.onCreate, so anything createDataModel needs must exist
 * before the subclass's own onCreate code runs.
 */
package com.elveza.android.stockpick.activity.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * A stock-pick screen of one list ({@code stkpick_activity_list}): the title bar, and the list,
 * which pulls to refresh and loads more at its end. The subclass makes the model and the rows,
 * asks for the data (refreshList, retryLoad, loadMore) and is told of each answer.
 */
public abstract class StockPickListBaseActivity extends StockPickDsyActivity implements DataCallback {

    /**
     * Created by the subclass and added to the page context, so it is released together with the
     * screen.
     */
    protected DataModel dataModel;
    protected ListAdapter2 listAdapter;
    protected LoadMoreAdapter wrappedAdapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected EMPtrLayout ptrLayout;
    protected DsyLoadingView emptyStateView;

    protected abstract DataModel createDataModel();

    protected abstract ListAdapter2 createListAdapter();

    protected abstract String getTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_list);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getTitleText());
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataModel = createDataModel();
        getReqModelManager().add(dataModel);
        listAdapter = createListAdapter();
        // The adapter is handed the model's data list. The callbacks below only call
        // notifyDataSetChanged, so the rows pick up new data through that shared list.
        listAdapter.setDataList(dataModel.getDataList());
        // The wrapper adds load-more behaviour around listAdapter, and it is the wrapper that is
        // set on the RecyclerView.
        wrappedAdapter = new LoadMoreAdapter(listAdapter);
        wrappedAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration(1);
        divider.setColorRes(R.color.invest_list_divider);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(wrappedAdapter);
        ptrLayout = (EMPtrLayout) findViewById(R.id.ptr_frame_layout);
        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList();
            }
        });
        emptyStateView = (DsyLoadingView) findViewById(R.id.v_loading);
        emptyStateView.setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
            @Override
            public void onReload() {
                retryLoad();
            }
        });
    }

    /** A pull asks for the list again. */
    protected void refreshList() {
    }

    /** A tap on the error asks for the list again. */
    protected void retryLoad() {
    }

    /** The end of the list asks for the next page. */
    protected void loadMore() {
    }

    @Override
    public void onNoData(String message) {
        ptrLayout.refreshComplete();
        // The list is redrawn with whatever the model holds. The empty view shows a fixed no-data
        // text, and the message passed in is not used.
        wrappedAdapter.notifyDataSetChanged();
        emptyStateView.showMessage("暂无相关数据");
    }

    @Override
    public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
        ptrLayout.refreshComplete();
        emptyStateView.hide();
        // hasMore decides whether the wrapper keeps asking for another page.
        wrappedAdapter.setHasMore(hasMore);
        wrappedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String message, boolean refresh) {
        ptrLayout.refreshComplete();
        // A failed page load shows its error in the footer and keeps the rows. A failed refresh
        // shows on the full-screen view only when there are no rows. When rows are already shown,
        // a failed pull just ends and the old list stays.
        if (!refresh) {
            wrappedAdapter.showLoadMoreError(NetworkErrors.getErrorMessage(code, message));
        } else if (listAdapter.isEmpty()) {
            emptyStateView.showMessage(NetworkErrors.getErrorMessage(code, message));
        }
    }
}
