/*
 * Shows one stock's event-reminder list, filtered by six category buttons, with loading, empty and
 * network-error states. The stock comes from the launching Intent, and the screen closes at once
 * if it is missing. Each load is an initial load, a reload after an error, a pull-to-refresh or a
 * button click. Each calls getNewsPage with the stock number, tabIndex and pageSize and keeps the
 * returned requestId. Replies arrive as NewsEventSender events through EventBus and are accepted
 * only when their requestId matches the latest one. Every view update they trigger is posted to
 * the UI thread.
 */
package com.elveza.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.EventListAdapter;
import com.elveza.android.news.ui.LoadingView;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;
import com.elveza.service.news.event.NewsEventSender;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import skin.lib.SkinManager;

public class EventSummaryActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Read from the "Stock" Intent extra. The title, every request and the pull-to-refresh handler
     * depend on it.
     */
    private Stock stock;

    private LoadingView loadingView;

    private EMPtrLayout refreshLayout;

    private ListView listView;

    private EventListAdapter adapter;

    /**
     * This is the same list instance the adapter holds, so refreshList changes it in place rather
     * than replacing it.
     */
    private ArrayList<StockItemNoticeEventReminderResp.ListItem> items;

    /**
     * The id of the most recent request, overwritten by each new request. onEvent uses it to
     * discard stale replies.
     */
    private int requestId;

    private final int pageSize = 50;

    /**
     * Ranges from 0 to 5, one value per category button in onClick order. It is sent with every
     * request, including pull-to-refresh.
     */
    private int tabIndex = 0;

    private Button allButton;

    private Button impButton;

    private Button pdButton;

    private Button shareProfitButton;

    private Button tradeTipsButton;

    private Button tradeButton;

    private EMTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_summary_list);
        // Without a stock the activity is already finishing. The method returns before registering
        // with EventBus or building any views that read stock.
        if(!loadStockFromIntent()){
            return;
        }
        // Registration happens before loadData so that the asynchronous reply to the first request
        // can be delivered.
        EventBus.getDefault().register(this);
        initTitleBar();
        initLoadingView();
        initTabsAndList();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(listView != null){
            // Stops any running pull-to-refresh indicator when the screen is paused.
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NewsEventSender event){
        // Replies to superseded requests are dropped. For example, if the user taps btn_imp and
        // then btn_pd, the btn_imp reply carries the old id and is ignored.
        if(event.requestId != requestId){
            return;
        }
        switch (event.code){
            // stock event list response
            case 4010:
                if(event.success){
                    ArrayList<StockItemNoticeEventReminderResp.ListItem> data
                            = (ArrayList<StockItemNoticeEventReminderResp.ListItem>) event.data;
                    // A successful reply that is null or empty shows the no-data tip instead of
                    // clearing the list. A failed reply shows the network error.
                    if(data != null && data.size() != 0){
                        refreshList(data);
                    }else{
                        showNoDataState();
                    }
                }else{
                    showNetworkError();
                }
                break;
        }
    }

    private boolean loadStockFromIntent(){
        Intent intent = getIntent();
        // A missing Intent or a missing or null extra leaves stock null. The method then shows a
        // short toast, finishes and returns false.
        if (intent != null) {
            stock = (Stock) intent.getSerializableExtra("Stock");
        }

        if (null == stock) {
            Toast.makeText(this, "未获取到股票代码,请重试", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    private void initTitleBar(){
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(stock.getStockName());
        // search button
        titleBar.setRightImage(SkinManager.getSkinTheme().getId(R.drawable.search_icon), 25, 25);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The search screen is started by its class name string, so nothing in this file
                // refers to that class directly.
                intent.setClassName(EventSummaryActivity.this, "com.elveza.android.berlin.activity.SearchActivity");
                startActivity(intent);
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventSummaryActivity.this.finish();
            }
        });
    }

    private void initLoadingView(){
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        loadingView.setBackgroundColor(SkinManager.getSkinTheme().getColor(R.color.em_skin_color_4));
        loadingView.setTipTextColor(SkinManager.getSkinTheme().getColor(R.color.stock_item_report_rank_content));
        // A tap on the loading view reruns loadData. This only happens while showNetworkError has
        // enabled reload.
        loadingView.setOnReloadListener(new LoadingView.ReloadListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });
    }

    private void initTabsAndList(){
        items = new ArrayList<StockItemNoticeEventReminderResp.ListItem>();

        allButton = (Button)findViewById(R.id.btn_all);
        allButton.setOnClickListener(this);
        // "All" starts selected, matching the initial tabIndex of 0.
        allButton.setSelected(true);
        impButton = (Button)findViewById(R.id.btn_imp);
        impButton.setOnClickListener(this);
        pdButton = (Button)findViewById(R.id.btn_pd);
        pdButton.setOnClickListener(this);
        shareProfitButton = (Button)findViewById(R.id.btn_share_profit);
        shareProfitButton.setOnClickListener(this);
        tradeTipsButton = (Button)findViewById(R.id.btn_trade_tips);
        tradeTipsButton.setOnClickListener(this);
        tradeButton = (Button)findViewById(R.id.btn_trade);
        tradeButton.setOnClickListener(this);
        // A color state list lets each button's text color follow its selected state, which
        // onClick toggles.
        allButton.setTextColor(SkinManager.getSkinTheme().getColorStateList(R.color.selector_event_summary_tab_btn));
        impButton.setTextColor(SkinManager.getSkinTheme().getColorStateList(R.color.selector_event_summary_tab_btn));
        pdButton.setTextColor(SkinManager.getSkinTheme().getColorStateList(R.color.selector_event_summary_tab_btn));
        shareProfitButton.setTextColor(SkinManager.getSkinTheme().getColorStateList(R.color.selector_event_summary_tab_btn));
        tradeTipsButton.setTextColor(SkinManager.getSkinTheme().getColorStateList(R.color.selector_event_summary_tab_btn));
        tradeButton.setTextColor(SkinManager.getSkinTheme().getColorStateList(R.color.selector_event_summary_tab_btn));
        allButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_event_summary_tab_btn));
        impButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_event_summary_tab_btn));
        pdButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_event_summary_tab_btn));
        shareProfitButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_event_summary_tab_btn));
        tradeTipsButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_event_summary_tab_btn));
        tradeButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_event_summary_tab_btn));

        refreshLayout = (EMPtrLayout) findViewById(R.id.ptr_layout_event_summary);
        listView = (ListView)findViewById(R.id.list_view_event_summary);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reissues the request for the current tab without showing the
                // loading view. Whichever reply handler runs then ends the refresh.
                requestId = NewsApiImpl.getInstance().getNewsPage(stock.getStockNum(), tabIndex, pageSize).requestId;
            }
        });
        // The adapter wraps items itself, so notifyDataSetChanged after editing items is enough to
        // redraw the list.
        adapter = new EventListAdapter(items);
        listView.setAdapter(adapter);
    }

    private void loadData(){
        // Shows the loading image before the request goes out. This runs both at start and on
        // reload.
        loadingView.setLoadingImgRes(R.drawable.news_loading_tip_dfcfw);
        loadingView.showLoading();
        requestId = NewsApiImpl.getInstance().getNewsPage(stock.getStockNum(), tabIndex, pageSize).requestId;
    }

    private void showNoDataState(){
        // EventBus calls onEvent on the posting thread, which need not be the main thread, so view
        // changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty state uses a larger tip, hides the image and disables reload, so
                // tapping does nothing.
                loadingView.setTipTextSize(16);
                loadingView.showTip(getString(R.string.event_summary_no_data));
                loadingView.setLoadingImgVisibility(View.GONE);
                loadingView.setOnReloadEnable(false);
                refreshLayout.refreshComplete();
            }
        });
    }

    private void showNetworkError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error state shows the error image and enables reload, so a tap calls
                // loadData again.
                loadingView.setTipTextSize(14);
                loadingView.showTip(getString(R.string.event_summary_network_error));
                loadingView.setLoadingImgVisibility(View.VISIBLE);
                loadingView.setLoadingImgRes(R.drawable.network_error);
                loadingView.setClickable(true);
                loadingView.setOnReloadEnable(true);
                refreshLayout.refreshComplete();
            }
        });
    }

    private void refreshList(final ArrayList<StockItemNoticeEventReminderResp.ListItem> data){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling the existing list keeps the adapter pointing at the same
                // instance.
                items.clear();
                items.addAll(data);
                refreshLayout.refreshComplete();
                loadingView.hideLoading();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All six buttons are deselected first, and only the clicked one is reselected. For
        // example, tapping btn_pd sets tabIndex to 2 and selects only pdButton.
        allButton.setSelected(false);
        impButton.setSelected(false);
        pdButton.setSelected(false);
        shareProfitButton.setSelected(false);
        tradeTipsButton.setSelected(false);
        tradeButton.setSelected(false);

        if(v.getId() == R.id.btn_all){
            tabIndex = 0;
            allButton.setSelected(true);
        }else if(v.getId() == R.id.btn_imp){
            tabIndex = 1;
            impButton.setSelected(true);
        }else if(v.getId() == R.id.btn_pd){
            tabIndex = 2;
            pdButton.setSelected(true);
        }else if(v.getId() == R.id.btn_share_profit){
            tabIndex = 3;
            shareProfitButton.setSelected(true);
        }else if(v.getId() == R.id.btn_trade_tips){
            tabIndex = 4;
            tradeTipsButton.setSelected(true);
        }else if(v.getId() == R.id.btn_trade){
            tabIndex = 5;
            tradeButton.setSelected(true);
        }
        // The list scrolls to the top and a new request goes out without the loading view. The old
        // items stay visible until a matching reply replaces them.
        listView.setSelection(0);
        requestId = NewsApiImpl.getInstance().getNewsPage(stock.getStockNum(), tabIndex, pageSize).requestId;
    }
}
