/*
 * Shows a header-sortable, horizontally scrollable table of HkActiveDeal rows (name, code, price,
 * rise percent, net buy, deal sum). The page type comes from the fragment arguments and picks the
 * request type of the model. The fragment supplies the model, adapter and recycler setup to an
 * HkActiveDealPresenter through its EmptyStateView overrides. A header tap writes a sort field and
 * order into the model and reloads. Each load outcome then either commits the tapped header state
 * or rolls it back to the last successful one, and notifies the host if it implements
 * DataLoadListener.
 */
package com.elveza.android.stockpick.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.PtrListPresenter;
import com.elveza.android.display.fragment.DsyFragment;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.BaseItemAdapter;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.model.HkActiveDealModel;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.service.bean.HkActiveDeal;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 港股活跃成交
 */
public class HKActiveDealFragment extends DsyFragment implements EmptyStateView, SortableTitleBar.SortTabClickListener {
    /**
     * Page types passed through newInstance. createModel turns TYPE_DISK into model type 4 and any
     * other value into 2.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_DISK = 1;

    /**
     * Sort items built by SortBarUtil for the header. onTabItemClick looks sort keys up in this
     * list, so initTitleBar must have run before any tap.
     */
    private List<SortableTitleBar.SortItem> titleItems;

    private static final String UNIQUE_KEY = "stk_pick_arg_page";
    private SortableTitleBar titleBar;
    private int pageType = TYPE_DEFAULT;

    /**
     * Set only when the attaching context implements DataLoadListener. Otherwise it stays null and
     * every load callback skips the notification.
     */
    private DataLoadListener dataLoadListener;

    /**
     * Null until onActivityCreated builds it. refresh checks for that.
     */
    protected HkActiveDealPresenter presenter;

    /**
     * The type goes into the arguments bundle so it is still there if the fragment is recreated.
     * onActivityCreated reads it back, falling back to TYPE_DEFAULT.
     */
    public static HKActiveDealFragment newInstance(int type) {
        HKActiveDealFragment fragment = new HKActiveDealFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(UNIQUE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fired after every load outcome, including success, error and no data, so the host learns
     * that a request finished, not that it succeeded.
     */
    public interface DataLoadListener {
        public void onDataLoaded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DataLoadListener) {
            dataLoadListener = (DataLoadListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stkpick_fragment_hk_active_deal, container, false);
        // Running this at view creation makes titleBar and titleItems exist before any sort tap or
        // load callback touches them.
        this.initTitleBar(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt(UNIQUE_KEY, TYPE_DEFAULT);
        }
        // pageType is read before the presenter is built, and the field is assigned before
        // initWithView. Anything reached during setup therefore sees the right type and a non-null
        // presenter, which bindRecyclerView needs for presenter.getPtrLayout().
        presenter = new HkActiveDealPresenter(this);
        presenter.initWithView(getView());
        // The loading view stays up until HkActiveDealPresenter.onSuccess4 hides it.
        presenter.getLoadingView().show();
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // Data is reloaded every time the fragment resumes, not only on first display.
        refresh();
    }

    public void refresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    private void initTitleBar(View view) {
        titleBar = (SortableTitleBar) view.findViewById(R.id.tb_sortable);
        titleItems = SortBarUtil.setupHkActiveDealItems(titleBar);
        titleBar.setOnTabItemClickListener(this);
    }

    @Override
    public void onTabItemClick(SortableTitleBar.SortItem item, int nextState) {
        // A tab with no sort key returns an empty string and the tap is ignored, leaving the model
        // and the list unchanged.
        String sortKey = SortBarUtil.getSortKey(titleItems, item);
        if (!TextUtils.isEmpty(sortKey)) {
            // nextState STATE_DESC sorts descending (-1). Every other state sorts ascending (1).
            int sortType = (nextState == SortableTitleBar.STATE_DESC) ? -1 : 1;
            HkActiveDealModel model = presenter.getModel();
            model.setSortField(sortKey);
            model.setSortOrder(sortType);
            // Jump to the top only when rows exist, so the newly sorted list starts from its first
            // row.
            if (!presenter.getAdapter().isEmpty()) {
                presenter.getRecyclerView().scrollToPosition(0);
            }
            // The header already shows the tapped state. onSuccess commits it, while onError and
            // onNoData roll it back.
            model.refresh();
        }

    }

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createModel(callback);
    }

    public HkActiveDealModel createModel(DataCallback callback) {
        HkActiveDealModel model = new HkActiveDealModel(callback);
        // For example, newInstance(TYPE_DISK) gives pageType 1 and model type 4, while
        // newInstance(0) or any other value gives type 2.
        model.setType(pageType == TYPE_DISK ? 4 : 2);//TYPE_DISK:4  TYPE_DEFAULT:2
        // The initial order is rise percent descending, the same -1 that header state STATE_DESC
        // produces.
        model.setSortField("RisePercent");
        model.setSortOrder(-1);
        // Registered with the fragment's request model manager so the model is tracked alongside
        // the fragment's other requests.
        getReqModelManager().register(model);
        return model;
    }


    public ListAdapter2 createListAdapter() {
        return createAdapter();
    }

    public HkActiveDealAdapter createAdapter() {
        final HkActiveDealAdapter hkActiveDealAdapter = new HkActiveDealAdapter();
        hkActiveDealAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A fresh NearStockManager gets every loaded row in display order, so the stock
                // page can page through neighbours. Clicking row 2 of 5 adds 5 entries and sets
                // the current position to 2.
                NearStockManager stockManager = NearStockManager.newInstance();
                List<HkActiveDeal> datas = hkActiveDealAdapter.getDataList();
                int listSize = datas.size();
                for (int i = 0; i < listSize; i++) {
                    HkActiveDeal item = datas.get(i);
                    stockManager.add(item.getSecurityCodeWithMarket(), item.getSecurityName());
                }
                stockManager.setCurrentPosition(position);
                // position indexes the same data list that was just copied, so the opened stock
                // matches the entry at the current position.
                HkActiveDeal hkActiveDeal = datas.get(position);
                Stock stock = new Stock(hkActiveDeal.getSecurityCodeWithMarket(), hkActiveDeal.getSecurityName());
                StockNavigator.openStock(itemView.getContext(), stockManager, stock);

            }
        });
        return hkActiveDealAdapter;
    }


    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public void onSuccess(boolean isEmpty, boolean isHint, boolean needToShow) {
        if (dataLoadListener != null) {
            dataLoadListener.onDataLoaded();
        }
        // Committing the current item and state records the tapped sort as the last successful
        // one. updateTitleBar restores it after a later failure.
        titleBar.commitState(titleBar.getCurrentItem(), titleBar.getCurrentState());
    }

    @Override
    public void onError(int displayStatus, String message, boolean isHint) {
        if (dataLoadListener != null) {
            dataLoadListener.onDataLoaded();
        }
        // A failed load restores the header to the sort that last loaded, so it never shows an
        // order the list does not have.
        updateTitleBar();
    }

    @Override
    public void onNoData() {
        if (dataLoadListener != null) {
            dataLoadListener.onDataLoaded();
        }
        updateTitleBar();
    }

    private void updateTitleBar() {
        // The last successful item and indicator state are those set by commitState in onSuccess.
        titleBar.restoreState(titleBar.getLastSuccessItem(), titleBar.getLastSuccessIndicatorState());
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        DividerDecoration dividerDecoration = new DividerDecoration(1);
        dividerDecoration.setColorRes(R.color.em_skin_color_10_1);
        dividerDecoration.setShowFirstDivider(false);
        dividerDecoration.setShowLastDivider(true);
        recyclerView.addItemDecoration(dividerDecoration);
        // Nested scrolling is off and the size is fixed, so the list lays out inside its container
        // without driving an outer scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // TableScrollHelper reports the rows' horizontal offset. Scrolling the header container to
        // the same dx keeps the header columns aligned with the row columns.
        TableScrollHelper tableScrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int dx) {
                titleBar.getHeaderContainer().scrollTo(dx, 0);
            }
        });
        tableScrollHelper.attachToRecyclerView(recyclerView);
        tableScrollHelper.setParentView(presenter.getPtrLayout());
    }

    private static final class HkActiveDealPresenter extends PtrListPresenter<HkActiveDealModel, HKActiveDealFragment.HkActiveDealAdapter> {
        HkActiveDealPresenter(EmptyStateView<HkActiveDealModel, HKActiveDealFragment.HkActiveDealAdapter> emptyStateView) {
            super(emptyStateView);
        }

        @Override
        public void initWithView(View view) {
            super.initWithView(view);
            // Load-more is disabled by clearing its listener. The footer is still used to show the
            // update time.
            loadMoreAdapter.setOnLoadMoreListener((LoadMoreAdapter.OnLoadMoreListener) null);
            loadMoreAdapter.setFooterBackground(R.color.em_skin_color_17_1);
        }

        @Override
        protected void onSuccess4(boolean isEmpty, boolean isHint) {
            // Ends the pull-to-refresh animation and hides the loading view shown in
            // onActivityCreated.
            ptrLayout.refreshComplete();
            loadingView.hide();
            // With no update time the adapter is only redrawn. Otherwise the footer reads "此列表更新于"
            // followed by the model's update time.
            if (TextUtils.isEmpty(model.getUpdateTime())) {
                loadMoreAdapter.notifyDataSetChanged();
            } else {
                loadMoreAdapter.setFooterText("此列表更新于" + model.getUpdateTime());
            }
        }

    }

    static class HkActiveDealAdapter extends BaseItemAdapter<HkActiveDeal> {
        @Override
        protected int getLayoutId() {
            return R.layout.stkpick_item_active_deal;
        }

        @Override
        protected void bindItem(final BaseViewHolder holder, HkActiveDeal hkActiveDeal, final int position) {
            //股票名称
            SimpleScaleTextView tv_stock_name = (SimpleScaleTextView) holder.getView(R.id.tv_stock_name);
            tv_stock_name.setText(hkActiveDeal.getSecurityName());
            //股票代码
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_code)).setText(hkActiveDeal.getSecurityCode());
            //最新价
            SimpleScaleTextView tv_price = (SimpleScaleTextView) holder.getView(R.id.tv_price);
            tv_price.setText(hkActiveDeal.getNewPrice());
            //涨幅
            SimpleScaleTextView tv_increase = (SimpleScaleTextView) holder.getView(R.id.tv_increase);
            tv_increase.setText(hkActiveDeal.getRisePercent());
            //净买
            SimpleScaleTextView tv_net_buy = (SimpleScaleTextView) holder.getView(R.id.tv_net_buy);
            String netBuy = hkActiveDeal.getNetBuy();
            tv_net_buy.setText(netBuy);
            tv_net_buy.setTextColor(getNetBuyColor(netBuy));
            //成交额
            ((SimpleScaleTextView) holder.getView(R.id.tv_deal_sum)).setText(hkActiveDeal.getTVal());

            // Price and rise percent share the color chosen from the rise value. Net buy is
            // colored on its own, from its text.
            int color = RiseColorUtil.getColorByValue(hkActiveDeal.getRiseValue());
            tv_price.setTextColor(color);
            tv_increase.setTextColor(color);

            // The listener is set again on every bind and captures the position from that bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }

        /**
         * Null, empty, "0" and "0.00" give the flat color. Any other text starting with '-' gives
         * the fall color, and the rest give the rise color, so "-35.2" is fall and "12.5" is rise.
         */
        private static int getNetBuyColor(String netBuy) {
            if (!TextUtils.isEmpty(netBuy)) {
                if (!netBuy.equals("0") && !netBuy.equals("0.00")) {
                    return netBuy.startsWith("-") ? RiseColorUtil.getFallColor() : RiseColorUtil.getRiseColor();
                } else {
                    return RiseColorUtil.getFlatColor();
                }
            } else {
                return RiseColorUtil.getFlatColor();
            }
        }
    }
}
