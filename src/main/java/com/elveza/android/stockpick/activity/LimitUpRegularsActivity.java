/*
 * Shows the limit-up regulars list for the date passed in the intent extra "date", as a paged
 * pull-to-refresh list driven by PtrListPresenter. The activity serves as the presenter's
 * ListOwner: it supplies the request model, the adapter and the RecyclerView setup, while the
 * presenter does the loading. A sideways scroll of the rows is copied onto the header's scrollable
 * container so the columns stay lined up. A tap opens the stock together with the whole loaded
 * list.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.ListOwner;
import com.elveza.android.display.presenter.PtrListPresenter;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.adapter.LimitUpRegularsAdapter;
import com.elveza.android.stockpick.model.LimitUpRegularsModel;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.service.bean.DigRecent;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * The whole list of the stocks that often reached their limit up, as of the day of the extra
 * "date", a page at a time; the rows scroll sideways with the header.
 */
public class LimitUpRegularsActivity extends StockPickDsyActivity implements ListOwner<LimitUpRegularsModel, LimitUpRegularsAdapter> {

    /**
     * Works through the ListOwner callbacks below. The header is inflated before the presenter is
     * made, so it is in place whenever the scroll listener set in bindRecyclerView writes to it.
     */
    private PtrListPresenter<LimitUpRegularsModel, LimitUpRegularsAdapter> presenter;
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_limit_up_regulars);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText("涨停常客");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewStub stub = (ViewStub) findViewById(R.id.vs_header);
        stub.setLayoutResource(R.layout.stkpick_layout_limit_up_regulars_header);
        // Only the inner ll_scrollable_container is kept, and it is the view that the sideways
        // scroll in bindRecyclerView moves.
        header = stub.inflate().findViewById(R.id.ll_scrollable_container);
        presenter = new PtrListPresenter<>(this);
        presenter.initWithView(findViewById(R.id.rl_content));
        // The first load starts at once, after initWithView has bound the views under rl_content.
        presenter.refresh();
    }

    @Override
    public LimitUpRegularsModel createRequestModel(DataCallback callback) {
        // The date is read from the intent each time a model is made, and is null if the extra is
        // absent. Registering the model with the page context ties it to this screen, whose base
        // releases that context in onDestroy.
        LimitUpRegularsModel model = new LimitUpRegularsModel(true, callback);
        model.setDate(getIntent().getStringExtra("date"));
        getReqModelManager().register(model);
        return model;
    }

    @Override
    public LimitUpRegularsAdapter createAdapter() {
        final LimitUpRegularsAdapter adapter = new LimitUpRegularsAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Each tap rebuilds the neighbour list from every loaded row, keyed by market
                // followed by security code, then marks the tapped row. With 20 rows loaded and
                // row 3 tapped, all 20 are added, the current position is 3, and the Stock opened
                // is built from row 3.
                NearStockManager manager = NearStockManager.newInstance();
                List<DigRecent> rows = adapter.getDataList();
                for (DigRecent row : rows) {
                    manager.add(row.getMarket() + row.getSecurityCode(), row.getName());
                }
                manager.setCurrentPosition(position);
                DigRecent row = rows.get(position);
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TableScrollHelper scrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int scrollOffset) {
                // The rows' horizontal offset is applied to the header so its columns move with
                // them, and the vertical offset stays 0.
                header.scrollTo(scrollOffset, 0);
            }
        });
        scrollHelper.attachToRecyclerView(recyclerView);
        // The pull-to-refresh frame is given to the helper as its parent view.
        scrollHelper.setParentView((ViewGroup) findViewById(R.id.ptr_frame_layout));
    }

    @Override
    public String getEmptyText() {
        return "暂无相关个股";
    }
}
