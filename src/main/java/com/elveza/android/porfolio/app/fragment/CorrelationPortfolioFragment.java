/*
 * Lists the portfolios related to the stock bound through onBindStock, fetched page by page
 * through CorrelationModel. The adapter shares the model's data list, so dataCallback only
 * switches views and notifies the adapter. The loading flag stops a new request while one is
 * running. onReset hides the list, and onActivate then sees it as hidden and requests the first
 * page; refresh chains the two. NetworkErrors events arrive through EventBus and are passed to the
 * model.
 */
package com.elveza.android.porfolio.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.adapter.CorrelationAdapter;
import com.elveza.android.porfolio.model.CorrelationModel;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.ui.pullablelist.PullToRefreshListView;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.service.portfolio.bean.PfRelatedItem;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import de.greenrobot.event.EventBus;

public class CorrelationPortfolioFragment extends StockItemBaseFragment {

    private Stock stock;
    private LinearLayout loadingLayout;
    private ProgressBar loadingProgress; // 数据加载中进度条
    private LinearLayout hintLayout;
    private TextView hintText;
    private CorrelationAdapter adapter;
    /**
     * Set by requestData and cleared by each callback branch; onGetMore, onActivate and refresh do
     * nothing while it is true.
     */
    private boolean loading = false;
    private CorrelationModel model;
    private PullToRefreshListView listView;
    private View rootView;
    /**
     * Taken from getActivity() in onAttach and used to build the adapter and start navigation.
     */
    private FragmentActivity activity;

    private DataCallback dataCallback = new DataCallback() {

        @Override
        public void onSuccess(boolean hasNoNewData, boolean hasLocalData, boolean isFirstPage) {
            listView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loading = false;
            // More pages can be pulled only when the callback reports hasLocalData.
            listView.setGetMoreEnabled(hasLocalData);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onNoData(String msg) {
            listView.setGetMoreEnabled(false);
            listView.setVisibility(View.GONE);
            adapter.clear();
            loading = false;
            showHint("该股暂无相关投资组合");
        }

        @Override
        public void onError(int code, String msg, boolean hasLocalData) {
            // On error the list becomes visible again and paging is re-enabled, so the user can
            // retry by scrolling.
            resetLoadingState();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives NetworkErrors for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
        model = new CorrelationModel(dataCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.portfolio_correlation_portfolio_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NetworkErrors errors) {
        if (model != null) {
            model.handleEvent(errors);
        }
    }

    private void initList() {
        adapter = new CorrelationAdapter(activity);
        // The adapter reads the model's own list, which is why the callbacks only call
        // notifyDataSetChanged.
        adapter.setData(model.getDataList());

        listView = (PullToRefreshListView) rootView.findViewById(R.id.portfolio_listview);
        hintLayout = (LinearLayout) rootView.findViewById(R.id.portfolio_hint_layout);
        hintText = (TextView) rootView.findViewById(R.id.portfolio_hint);
        hintLayout.setVisibility(View.GONE);

        listView.setHeaderDividersEnabled(false);
        // Pull-down refresh is disabled, which is why onRefresh below is empty; only onGetMore
        // loads data.
        listView.setHeaderRefreshEnabled(false);
        listView.setAutoGetMoreEnabled(true);
        listView.setGetMoreEnabled(false);

        initLoadingView();
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onGetMore() {
                if (adapter != null && !loading) {
                    requestData(false);
                }
            }
        });
        adapter.setOnItemClickListener(new CorrelationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PfRelatedItem data) {
                if (data != null) {
                    PfNavigator.startPortfolioDetail(activity, data.getZjzh());
                }
            }
        });
    }

    private void initLoadingView() {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
        // From here on, hintText refers to the text inside loadingLayout. onReset acts on this
        // view.
        hintText = (TextView) loadingLayout.findViewById(R.id.loading_text);
        hintText.setVisibility(View.GONE);
        hintText.setText(activity.getResources().getString(R.string.pf_loading));
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onBindStock(Stock stock) {
        if (stock != null) {
            this.stock = stock;
            LogUtil.e("TAG", stock.getCode() + "  Correlation");
        }
    }

    @Override
    protected void onReset() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        adapter.clear();
        hintLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivate() {
        if (!loading) {
            // The null checks cover activation before initList has run. The hidden list is what
            // marks that the first page still has to be loaded.
            if (loadingLayout != null && hintText != null && adapter != null && listView != null) {
                if (listView.getVisibility() == View.GONE) {
                    uiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 100 ms delay is posted on uiThreadHandler; the list jumps back
                            // to the top before page one is requested.
                            listView.setSelection(0);
                            requestData(true);
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // onReset hides the list, which is the condition onActivate needs before it reloads.
        if (!loading && loadingLayout != null && hintText != null && adapter != null && listView != null) {
            onReset();
            onActivate();
        }
    }

    private synchronized void requestData(boolean isRefresh) {
        // With no bound stock code, the loading state is cleared and nothing is requested.
        if (stock == null || TextUtils.isEmpty(stock.getCode())) {
            resetLoadingState();
            return;
        }

        loading = true;
        // The model receives the stock code and the market id from StockCodeUtil as a string.
        // isRefresh picks the first page or the next one.
        int stockNum = StockCodeUtil.getMarketId(stock.getStockNum());
        model.setStock(stock.getCode(), String.valueOf(stockNum));

        if (isRefresh) {
            model.request();
        } else {
            model.requestMore();
        }
    }

    private void resetLoadingState() {
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loading = false;
        listView.setGetMoreEnabled(true);
        listView.onRefreshComplete();
    }

    private void showHint(String text) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.portfolio_hint)).setText(text);
    }

}
