package com.elveza.android.stockpick.list.hk;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.PtrListPresenter;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;

import java.util.List;

/**
 * A page of a Hong Kong stock-pick list in its screen ({@code stkpick_activity_hk_list}): the title
 * bar with its back and refresh buttons, the sortable header, and the table below it, which pulls
 * to refresh. The subclass names the title, the header's columns, the model and the rows. The
 * header shows the order of the last list that loaded; a failed load shows the old order again.
 */
public abstract class BaseListPage extends PtrListPresenter<DataModel, ListAdapter2>
        implements EmptyStateView<DataModel, ListAdapter2> {

    protected final ViewGroup rootView;
    private final PageContext pageContext;
    protected final RefreshableTitleBar titleBar;
    protected final SortableTitleBar sortTitleBar;
    /** The header's columns, as the subclass set them up. */
    protected List<SortableTitleBar.SortItem> sortBarState;
    protected ListAdapter2 listAdapter;

    public BaseListPage(View rootView, PageContext pageContext) {
        this.rootView = (ViewGroup) rootView;
        this.pageContext = pageContext;
        setOwner(this);
        titleBar = (RefreshableTitleBar) rootView.findViewById(R.id.title_bar);
        sortTitleBar = (SortableTitleBar) rootView.findViewById(R.id.tb_sortable);
        setupTitleBar(titleBar);
        setupSortBar(sortTitleBar);
        initWithView(rootView.findViewById(R.id.rl_content));
        listAdapter = getAdapter();
    }

    public abstract DataModel createModel(DataCallback callback);

    protected abstract void setupSortBar(SortableTitleBar sortBar);

    protected void setupTitleBar(RefreshableTitleBar titleBar) {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) v.getContext()).finish();
            }
        });
        titleBar.setOnRefreshListener(new RefreshableTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    protected void setupList(RecyclerView recyclerView) {
        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setColorRes(R.color.em_skin_color_10_1);
        decoration.setShowLastDivider(true);
        decoration.setPadding(DensityUtil.dp2px(10f), 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public PageContext getModelManager() {
        return pageContext;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    /** Empties the table, before it is loaded in another order. */
    protected void resetList() {
        getModel().reset();
        notifyDataChanged();
    }

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createModel(callback);
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        setupList(recyclerView);
    }

    @Override
    public String getEmptyText() {
        return "暂无相关个股";
    }

    @Override
    public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
        titleBar.finishRefresh();
        sortTitleBar.commitState(sortTitleBar.getCurrentItem(), sortTitleBar.getCurrentState());
    }

    @Override
    public void onNoData() {
        titleBar.finishRefresh();
        sortTitleBar.commitState(sortTitleBar.getCurrentItem(), sortTitleBar.getCurrentState());
    }

    @Override
    public void onError(int code, String message, boolean refresh) {
        titleBar.finishRefresh();
        sortTitleBar.restoreState(sortTitleBar.getLastSuccessItem(), sortTitleBar.getLastSuccessIndicatorState());
    }
}
