/*
 * Shows a short preview of LimitUpMonitor rows for one monitor type and date, with a "more" footer
 * that opens the full list. The type and date arrive as fragment arguments. onActivityCreated
 * inflates a type-specific header into a ViewStub, then builds a ListPresenter, sets the date and
 * issues the first request. The host activity changes the date through setDate, which reloads the
 * list. After each load the footer is shown only when a full page of 8 rows came back.
 */
package com.elveza.android.stockpick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.ListPresenter;
import com.elveza.android.display.fragment.DsyFragment;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.adapter.LimitUpMonitorAdapter;
import com.elveza.android.stockpick.activity.LimitUpSubjectActivity;
import com.elveza.android.stockpick.model.LimitUpMonitorModel;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.LimitUpMonitor;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 涨停板列表
 */

public class LimitUpMonitorFragment extends DsyFragment implements EmptyStateView, LimitUpSubjectActivity.DateRefreshable {

    private static final String PARAM_DATE = "date";
    private static final String PARAM_TYPE = "monitor_type";

    /**
     * Set only for monitor type 1, whose header has a scrollable column row. For other types it
     * stays null and bindRecyclerView skips horizontal sync.
     */
    private View scrollContainer;
    private ListPresenter<LimitUpMonitorModel, LimitUpMonitorAdapter> presenter;
    private FrameLayout moreContainer;

    private String date;
    private int monitorType;

    public static LimitUpMonitorFragment newInstance(int monitorType, String date) {
        LimitUpMonitorFragment fragment = new LimitUpMonitorFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, monitorType);
        args.putString(PARAM_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stkpick_fragment_limit_up_subject, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments mean type 1 and a null date.
            monitorType = args.getInt(PARAM_TYPE, 1);
            date = args.getString(PARAM_DATE, null);
        }
        // setupHeader needs getView(), which is available here because onCreateView has already
        // returned the inflated layout.
        setupHeader();
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void setDate(String dateStr) {
        // Both guards make a call before setupHeader has run a no-op. Afterwards the new date is
        // stored in the model, the list reloads and the adapter is redrawn.
        if (presenter != null) {
            presenter.getModel().setDate(dateStr);
            presenter.getModel().reload();
            presenter.getAdapter().notifyDataSetChanged();
        }
        if (moreContainer != null) {
            // The footer is hidden until a load for the new date calls updateMoreVisibility.
            moreContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    private void setupHeader() {
        // Without a view nothing is built, presenter stays null, and refresh and setDate do
        // nothing.
        if (getView() != null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.vs_header);
            viewStub.setLayoutResource(headerLayoutFor(monitorType));
            View header = viewStub.inflate();
            if (monitorType == 1) {
                scrollContainer = header.findViewById(R.id.ll_scrollable_container);
            }
            // The header is inflated before the presenter is created, so scrollContainer is
            // already set before any presenter setup. bindRecyclerView adds horizontal sync only
            // when it is non-null.
            presenter = new ListPresenter<>(this);
            presenter.initWithView(getView());
            presenter.getModel().setDate(date);
            // Starts the first load. The date is set just before so that the first request uses
            // it.
            presenter.getModel().request(null, null);

            moreContainer = (FrameLayout) getView().findViewById(R.id.fl_more);
            moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the model's current date, which setDate may have changed since
                    // creation, together with this fragment's monitor type.
                    StockNavigator.openLimitUpMonitor(v.getContext(), presenter.getModel().getDate(), monitorType);
                }
            });
        }
    }

    /**
     * Types 2 and 3 use the quality gene header. Every other value, including the default 1, uses
     * the limit-up nature header.
     */
    private static int headerLayoutFor(int monitorType) {
        int layoutId;
        switch (monitorType) {
            case 2:
            case 3:
                layoutId = R.layout.stkpick_layout_quality_gene_header;
                break;
            default:
                layoutId = R.layout.stkpick_layout_limit_up_nature_header;
                break;
        }
        return layoutId;
    }

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createModel(callback);
    }

    public LimitUpMonitorModel createModel(DataCallback callback) {
        LimitUpMonitorModel model = new LimitUpMonitorModel(false, callback);
        // Eight rows make up the preview. updateMoreVisibility compares the loaded count against
        // this size.
        model.setPageSize(8);
        // monitorType must be read from the arguments before this runs. onActivityCreated reads it
        // before calling setupHeader.
        model.setMonitorType(monitorType);
        getReqModelManager().register(model);
        return model;
    }

    public ListAdapter2 createListAdapter() {
        return createAdapter();
    }

    public LimitUpMonitorAdapter createAdapter() {
        final LimitUpMonitorAdapter adapter = new LimitUpMonitorAdapter(monitorType);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Each stock id is the market string followed by the security code. The full list
                // is handed over so the stock page can move between neighbours.
                NearStockManager stockManager = NearStockManager.newInstance();
                List<LimitUpMonitor> datas = adapter.getDataList();
                int listSize = datas.size();
                for (int i = 0; i < listSize; i++) {
                    LimitUpMonitor item = datas.get(i);
                    stockManager.add(item.getMarket() + item.getSecurityCode(), item.getName());
                }
                stockManager.setCurrentPosition(position);
                LimitUpMonitor monitor = datas.get(position);
                Stock stock = new Stock(monitor.getMarket() + monitor.getSecurityCode(), monitor.getName());
                StockNavigator.openStock(itemView.getContext(), stockManager, stock);
            }
        });
        return adapter;
    }


    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        DividerDecoration dividerDecoration = new DividerDecoration(1);
        dividerDecoration.setColorRes(R.color.em_skin_color_10_1);
        dividerDecoration.setShowFirstDivider(false);
        dividerDecoration.setShowLastDivider(true);
        // The divider gets 10dp of horizontal padding.
        dividerDecoration.setPadding(DensityUtil.dp2px(10.0F), 0);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Both checks are needed: only type 1 assigns scrollContainer, and the listener scrolls
        // it.
        if (monitorType == 1 && scrollContainer != null) {
            TableScrollHelper tableScrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
                @Override
                public void onScroll(int dx) {
                    scrollContainer.scrollTo(dx, 0);
                }
            });
            // The parent view is the activity's scrollView, cast to ViewGroup.
            tableScrollHelper.setParentView((ViewGroup) getActivity().findViewById(R.id.scrollView));
            tableScrollHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public String getEmptyText() {
        return "暂无相关个股";
    }

    @Override
    public void onSuccess(boolean isEmpty, boolean isHint, boolean needToShow) {
        updateMoreVisibility();
    }

    @Override
    public void onNoData() {
        hideMore();
    }

    @Override
    public void onError(int displayStatus, String message, boolean isHint) {
        // An error uses the same rule as success, so rows kept from an earlier full page still
        // show the footer.
        updateMoreVisibility();
    }

    private void updateMoreVisibility() {
        // With page size 8, a load of 8 rows shows the footer and 5 rows hides it. Both presenter
        // and moreContainer must already be set, which setupHeader does.
        if (presenter.getModel().getDataList().size() < presenter.getModel().getPageSize()) {
            hideMore();
        } else {
            moreContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideMore() {
        moreContainer.setVisibility(View.GONE);
    }
}
