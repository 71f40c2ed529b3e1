/*
 * Shows a preview list of DigRecent rows for a date, with a fixed header whose column row scrolls
 * in step with the rows. A "more" footer opens the full list for the current date.
 * onActivityCreated reads the date and builds a ListPresenter, then inflates the header and wires
 * the footer. setupHeader issues no request itself, so data comes from presenter.refresh on
 * resume, or from reload when the host calls setDate. The footer is shown only after a load that
 * fills the 8-row page.
 */
package com.elveza.android.stockpick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.elveza.android.stockpick.adapter.LimitUpRegularsAdapter;
import com.elveza.android.stockpick.activity.LimitUpSubjectActivity;
import com.elveza.android.stockpick.model.LimitUpRegularsModel;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.DigRecent;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 涨停规律
 */

public class LimitUpRegularsFragment extends DsyFragment implements EmptyStateView, LimitUpSubjectActivity.DateRefreshable {

    private static final String PARAM_DATE = "date";

    /**
     * Assigned in setupHeader after the presenter is initialised. It is read only when a
     * horizontal scroll event arrives.
     */
    private View scrollContainer;
    private ListPresenter<LimitUpRegularsModel, LimitUpRegularsAdapter> presenter;
    private FrameLayout moreContainer;

    private String date;

    /**
     * Returns the base Fragment type, with the date stored in the arguments.
     */
    public static Fragment newInstance(String date) {
        LimitUpRegularsFragment fragment = new LimitUpRegularsFragment();
        Bundle args = new Bundle();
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
            // A missing date argument leaves the date null.
            date = args.getString(PARAM_DATE, null);
        }
        setupHeader();
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // The presenter is null until setupHeader has run with a view. This resume refresh is the
        // load path that setupHeader does not trigger itself.
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void setDate(String dateStr) {
        // Before setup both guards skip. Afterwards the model takes the new date, reloads and the
        // adapter is redrawn.
        if (presenter != null) {
            presenter.getModel().setDate(dateStr);
            presenter.getModel().reload();
            presenter.getAdapter().notifyDataSetChanged();
        }
        if (moreContainer != null) {
            // The footer stays hidden until the load for the new date reports its row count.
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
        if (getView() != null) {
            // Here the presenter is built before the header is inflated, so anything reached
            // during initWithView runs while scrollContainer is still null.
            presenter = new ListPresenter<>(this);
            presenter.initWithView(getView());
            // Only the date is stored here. No request is made at this point.
            presenter.getModel().setDate(date);

            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.vs_header);
            viewStub.setLayoutResource(R.layout.stkpick_layout_limit_up_regulars_header);
            View header = viewStub.inflate();
            // This header always has the scrollable container, so horizontal sync is attached
            // unconditionally in bindRecyclerView.
            scrollContainer = header.findViewById(R.id.ll_scrollable_container);

            moreContainer = (FrameLayout) getView().findViewById(R.id.fl_more);
            moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full list with the model's date, which setDate may have replaced.
                    StockNavigator.openLimitUpRegulars(v.getContext(), presenter.getModel().getDate());
                }
            });
        }
    }

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createModel(callback);
    }

    public LimitUpRegularsModel createModel(DataCallback callback) {
        LimitUpRegularsModel model = new LimitUpRegularsModel(false, callback);
        // The eight-row page size is the threshold updateMoreVisibility uses for the footer.
        model.setPageSize(8);
        getReqModelManager().register(model);
        return model;
    }

    public ListAdapter2 createListAdapter() {
        return createAdapter();
    }

    public LimitUpRegularsAdapter createAdapter() {
        final LimitUpRegularsAdapter adapter = new LimitUpRegularsAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Ids are market plus security code. Every loaded row is handed over, and position
                // selects the opened one.
                NearStockManager stockManager = NearStockManager.newInstance();
                List<DigRecent> datas = adapter.getDataList();
                int listSize = datas.size();
                for (int i = 0; i < listSize; i++) {
                    DigRecent item = datas.get(i);
                    stockManager.add(item.getMarket() + item.getSecurityCode(), item.getName());
                }
                stockManager.setCurrentPosition(position);
                DigRecent monitor = datas.get(position);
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
        dividerDecoration.setPadding(DensityUtil.dp2px(10.0F), 0);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // The listener reads scrollContainer only when a scroll happens, so it just has to be set
        // before the first horizontal scroll.
        TableScrollHelper tableScrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int dx) {
                scrollContainer.scrollTo(dx, 0);
            }
        });
        // The parent view is the activity's scrollView, which must exist in the host layout.
        tableScrollHelper.setParentView((ViewGroup) getActivity().findViewById(R.id.scrollView));
        tableScrollHelper.attachToRecyclerView(recyclerView);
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
        // Errors use the success rule, so a full page kept from an earlier load still shows the
        // footer.
        updateMoreVisibility();
    }

    @Override
    public String getEmptyText() {
        return "暂无相关个股";
    }

    private void updateMoreVisibility() {
        // For example, 8 loaded rows against a page size of 8 show the footer, and 3 rows hide it.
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
