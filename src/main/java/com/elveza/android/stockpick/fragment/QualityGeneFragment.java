/*
 * Shows the top stocks of one day in a list built by a ListPresenter. The presenter calls back
 * into this fragment for the model, the adapter, the list setup and the load results. The day
 * comes from the arguments, and setDate can later swap it and reload. A "more" block under the
 * list appears only when at least TOP rows came back, and it opens the whole list for the model's
 * current day. Subclasses change the request through setupModel and the target through openMore.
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

import com.elveza.android.display.fragment.DsyFragment;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.ListPresenter;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.LimitUpSubjectActivity;
import com.elveza.android.stockpick.adapter.DigDnaAdapter;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.model.DnaDataModel;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.service.bean.DigDNA;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * The limit-up subject's tab of good limit-up genes: the top stocks of the chosen day, and a
 * "more" below them that opens the whole list ({@link com.elveza.android.stockpick.activity.QualityGeneActivity}).
 */
public class QualityGeneFragment extends DsyFragment implements EmptyStateView<DnaDataModel, DigDnaAdapter>,
        LimitUpSubjectActivity.DateRefreshable {

    private static final String PARAM_DATE = "date";
    /**
     * Page size of the tab. A result of this many rows is taken as a sign that more exist.
     */
    private static final int TOP = 8;

    private ListPresenter<DnaDataModel, DigDnaAdapter> presenter;
    private View moreContainer;
    private String date;

    public static Fragment newInstance(String date) {
        return withDate(new QualityGeneFragment(), date);
    }

    /**
     * Stores the date in the fragment arguments so it survives the fragment being recreated.
     * Subclasses share it through their own newInstance.
     */
    static Fragment withDate(Fragment fragment, String date) {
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
        // Read before the presenter is built, so createRequestModel finds the date. It is null
        // when no arguments were given.
        date = getArguments() == null ? null : getArguments().getString(PARAM_DATE);
        ViewStub header = (ViewStub) getView().findViewById(R.id.vs_header);
        header.setLayoutResource(R.layout.stkpick_layout_quality_gene_header);
        header.inflate();
        presenter = new ListPresenter<>(this);
        presenter.initWithView(getView());
        moreContainer = getView().findViewById(R.id.fl_more);
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the model's date, not the field, because setDate changes only the model's.
                openMore(presenter.getModel().getDate());
            }
        });
    }

    /** Opens the whole list of the day. */
    protected void openMore(String date) {
        StockNavigator.openQualityGene(getContext(), date);
    }

    /** Sets up the model of the tab's list. */
    protected void setupModel(DnaDataModel model) {
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        refresh();
    }

    @Override
    public void setDate(String date) {
        // The presenter and the more block are null until onActivityCreated, so a date set earlier
        // is dropped.
        if (presenter != null) {
            presenter.getModel().setDate(date);
            presenter.getModel().reload();
        }
        if (moreContainer != null) {
            // Hidden until the reload's onSuccess decides again from the new row count.
            moreContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public DnaDataModel createRequestModel(DataCallback callback) {
        // Page size and date are set before setupModel, so a subclass sees them and may change
        // them. Registering comes last, so the request manager gets the finished model.
        DnaDataModel model = new DnaDataModel(false, callback);
        model.setPageSize(TOP);
        model.setDate(date);
        setupModel(model);
        getReqModelManager().register(model);
        return model;
    }

    @Override
    public DigDnaAdapter createAdapter() {
        final DigDnaAdapter adapter = new DigDnaAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                NearStockManager manager = NearStockManager.newInstance();
                // The whole loaded list goes into NearStockManager so the stock page can step
                // through neighbouring rows. Each code is the market string joined directly to the
                // security code.
                List<DigDNA> rows = adapter.getDataList();
                for (DigDNA row : rows) {
                    manager.add(row.getMarket() + row.getSecurityCode(), row.getName());
                }
                // position indexes this same list, so it must still match the data shown when the
                // row was bound.
                manager.setCurrentPosition(position);
                DigDNA row = rows.get(position);
                StockNavigator.openStock(itemView.getContext(), manager, new Stock(row.getMarket() + row.getSecurityCode(), row.getName()));
            }
        });
        return adapter;
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        DividerDecoration divider = new DividerDecoration(1);
        divider.setColorRes(R.color.em_skin_color_10_1);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public String getEmptyText() {
        return "暂无相关个股";
    }

    @Override
    public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
        // With TOP at 8, a result of 8 rows shows the more block and 5 rows hide it.
        moreContainer.setVisibility(presenter.getModel().getDataList().size() < TOP ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNoData() {
        // Neither an empty result nor a failed load leaves anything to expand, so the block is
        // hidden.
        moreContainer.setVisibility(View.GONE);
    }

    @Override
    public void onError(int code, String message, boolean refresh) {
        moreContainer.setVisibility(View.GONE);
    }
}
