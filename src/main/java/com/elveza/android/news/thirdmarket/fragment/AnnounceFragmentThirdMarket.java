/*
 * Shows one tab of third-market announcements as a pull-to-refresh list, paged by the id of the
 * last loaded item. onCreate turns the column argument into a news type, onCreateView builds the
 * list and tip views, and onActivityCreated shows any cached first page, sends a request and
 * registers the page-change and refresh receivers. Each request's id is stored in requestId;
 * onEvent passes only the matching response to dataHandler, which replaces or appends to newsList,
 * depending on isLoadMore, and updates the adapter. If there is no network, tipHandler shows the
 * retry view, but only when a first-page load has left the list empty.
 */
package com.elveza.android.news.thirdmarket.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.thirdmarket.adapter.AnnounceThirdMarketAdapter;
import com.elveza.android.news.thirdmarket.activity.NewThridWebConentActivity;
import com.elveza.android.news.thirdmarket.bean.ActivityCallBridge;
import com.elveza.android.news.thirdmarket.bean.AnnounceThridMarketBean;
import com.elveza.android.news.thirdmarket.readcache.ReadNewsCache;
import com.elveza.android.news.thirdmarket.ui.NewsOnScrollListView;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.ui.pullablelist.PullToRefreshListView;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.news.event.NewsEventSender;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnnounceFragmentThirdMarket extends BaseTabThridMarket {
    private View rootView2;
    private NewsOnScrollListView listView2;
    public final int pageFirst = 0;
    public final int pageNext = 1;
    public String tabKey = "";
    /**
     * News category code sent with each request and handed to the adapter and the detail screen;
     * onCreate derives it from the column and leaves 2 when no column matches.
     */
    private int newsType = 2;
    public int argIndex = 1;
    private String argText;
    /**
     * Set to 1 on refresh and incremented on each get-more; requests themselves are keyed by the
     * last item's id, not by this counter.
     */
    public int pageNum = 1;
    public int pageSize = 20;
    /**
     * The list given to the adapter; it is cleared and refilled in place rather than replaced, and
     * the adapter is notified after each change.
     */
    public ArrayList<AnnounceThridMarketBean> newsList = new ArrayList<>();
    public AnnounceThirdMarketAdapter adapter2;
    public final int msgLoad = 1000;
    public final int msgFail = 1001;
    private LinearLayout tipLayout;
    private ProgressBar tipProgress2;
    private TextView tipLogo2;
    private TextView tipFailView2;
    private ActivityCallBridge callBridge;
    /**
     * True from a get-more gesture until the next loadData; it decides whether a response appends
     * or replaces, whether it is cached, and whether a failure shows the tip.
     */
    private boolean isLoadMore = false;
    /**
     * Id of the latest request; onEvent drops events carrying any other id, so responses to
     * superseded requests are ignored.
     */
    private int requestId;
    /**
     * fragment实现
     */
    public static AnnounceFragmentThirdMarket newInstance(int sectionNumber, String title, int type, String column) {
        // Packs the arguments under param keys; createTab later replaces this bundle with one
        // using mTab keys.
        AnnounceFragmentThirdMarket fragment = new AnnounceFragmentThirdMarket();
        Bundle args = new Bundle();
        args.putInt("param0", sectionNumber);
        args.putString("param1", title);
        args.putInt("param2", type);
        args.putString("mTabColumn", column);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindTipViews (){
        tipLayout = (LinearLayout) rootView2.findViewById(R.id.ll_tip);
        tipProgress2 = (ProgressBar) rootView2.findViewById(R.id.pb_tip_progress);
        tipLogo2 = (TextView) rootView2.findViewById(R.id.txt_tip_logo);
        tipFailView2 = (TextView) rootView2.findViewById(R.id.txt_tip_fail);

        // Tapping the tip area retries only while the failure text is visible, and it switches
        // straight back to the loading state.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipFailView2.getVisibility() == View.VISIBLE){
                    loadData();
                    showTip();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Resetting isLoadMore makes handleResponse replace the list and save it to the cache
        // instead of appending.
        pageNum = 1;
        isLoadMore = false;
        sendNewsRequest(false);
    }

    /**
     * 显示加载View
     */
    private void showTip (){
        tipLayout.setVisibility(View.VISIBLE);
        tipProgress2.setVisibility(View.VISIBLE);
        tipLogo2.setVisibility(View.VISIBLE);
        tipFailView2.setVisibility(View.GONE);
    }

    /**
     * 隐藏加载View
     */
    private void hideTip(){
        tipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached list is restored before the request goes out, so the old rows are visible
        // while it is in flight.
        restoreCache();
        sendNewsRequest(false);

        callBridge = ActivityCallBridge.getInstance();

        // Receivers are registered only when an activity is attached; onDestroy unregisters them
        // under the same condition.
        if(activity != null){
            IntentFilter tabChange = new IntentFilter("com.action.news.pagechange");
            activity.registerReceiver(pageChangeReceiver, tabChange);

            IntentFilter refresh = new IntentFilter("com.action.news.refreshcurrentpage");
            activity.registerReceiver(refreshReceiver, refresh);
        }
    }

    /**
     * load cache.
     */
    private void restoreCache() {
        // The cache key is the simple class name plus the column, so each column has its own
        // entry, e.g. "AnnounceFragmentThirdMarket" + "guzhuanfabu".
        Object cached = getCache(getClass().getSimpleName() + tabColumn);
        if (cached != null && cached instanceof ArrayList) {
            newsList.clear();
            newsList.addAll((ArrayList) cached);
            // isRead checks the id against the read-id set loaded by loadAllowedColumns; before
            // that set is loaded, every item counts as unread.
            adapter2 = new AnnounceThirdMarketAdapter(newsList, activity, newsType) {
                @Override
                public boolean isRead(String newsId) {
                    return isAllowed(newsId);
                }
            };
            listView2.setAdapter(adapter2);
            // The loading tip is hidden only if the cache held at least one row.
            if(newsList.size() > 0) hideTip();
        }
    }
    /**
     * get cached data.
     */
    protected Object getCache(String cacheKey) {
        // Builds the key itself from the class name and column, so the same entry is returned
        // whatever cacheKey is passed.
        String val = NewsPrefs.getNewsPref(activity, getClass().getSimpleName() + tabColumn);
        return NewsPrefs.deserializeObject(val);
    }
    /**
     * save cache
     */
    private void saveCacheIfNeeded(Object data) {
        // Only first-page results are saved, so the cache holds at most one page.
        if (!isLoadMore) putCache(getClass().getSimpleName() + tabColumn, data);
    }
    /**
     * save data to cache.
     */
    protected void putCache(String cacheKey, Object data) {
        // The list is serialized into a string and stored as a news preference under the given
        // key.
        String values = NewsPrefs.serializeObject(data);
        NewsPrefs.putNewsPref(activity, cacheKey, values);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment comes from createTab, its bundle has replaced newInstance's, so param0
        // reads 0, param1 reads null, and mTabColumn holds a column name such as "guzhuanfabu".
        if (getArguments() != null) {
            argText = getArguments().getString("param1");
            argIndex = getArguments().getInt("param0");
            tabColumn = getArguments().getString("mTabColumn");
            if ("gonggao".equals(tabColumn)) {
                newsType = 2;
            } else if ("yanbao".equals(tabColumn)) {
                newsType = 3;
            } else if ("touzibidu".equals(tabColumn)){
                newsType = 7;
            } else if("guzhuanfabu".equals(tabColumn)){
                newsType = 8;
            } else if("zhengcefagui".equals(tabColumn)){
                newsType = 9;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The periodic task is stopped before the receivers go away; super.onDestroy then
        // unregisters from EventBus.
        countHandler.removeCallbacks(refreshTask);
        if(activity != null){
            activity.unregisterReceiver(pageChangeReceiver);
            activity.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /** 请求后进行相关处理**/
    private void handleResponse(String data){
        // allCount is the server's total for this type and is compared below with the number of
        // rows loaded.
        ArrayList<AnnounceThridMarketBean> list = AnnounceThridMarketBean.parse(data);
        int allCount = AnnounceThridMarketBean.getAllCount(data);
        saveCacheIfNeeded(list);
        if(!isLoadMore) {
            newsList.clear() ;
            if (list != null && list.size() > 0) newsList.addAll(list);
            // A fresh first page resets this tab's unread count to 0 through the bridge.
            if(callBridge != null) callBridge.getUnReadNewsCount(tabIndex, 0);
        }
        else {
            if (list != null && list.size() > 0) newsList.addAll(list);
        }
        if (adapter2 == null) {
            adapter2 = new AnnounceThirdMarketAdapter(newsList, activity, newsType) {
                @Override
                public boolean isRead(String newsId) {
                    return isAllowed(newsId);
                }
            };
            listView2.setAdapter(adapter2);
        }else {
            adapter2.notifyDataSetChanged();
        }
        // Get-more stays on while the total exceeds the loaded rows: with allCount 45 and pages of
        // 20, sizes 20 and 40 keep it on, and 45 turns it off.
        if(allCount <= newsList.size()) {
            listView2.setGetMoreEnabled(false);
        }else {
            listView2.setGetMoreEnabled(true);
        }
        adapter2.notifyDataSetChanged();
    }

    /**解析获取的未读新闻数**/
    private int parseCount(String json){
        // Returns the count when rc is 1 (0 if there is no count field), and -1 when rc is not 1,
        // rc is missing, or parsing throws, for example on a non-numeric count.
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("rc")) {
                int rc = jsonObject.getInt("rc");
                if (rc == 1) {
                    if (jsonObject.has("count")) {
                        count = Integer.valueOf(jsonObject.getString("count"));
                    }
                }else count = -1;
            } else count = -1;
        } catch (Exception e) {
            count = -1;
        }
        return count;
    }

    /**获取最后一条新闻的id**/
    public String getLastNewsId(){
        // Returns "" when the list is empty; otherwise this id is the cursor for the next page.
        String id = "";
        if(newsList != null && newsList.size() > 0){
            id = newsList.get(newsList.size()-1).getId();
        }
        return id;
    }

    private void initViews(){
        setupListView();
        initListeners();
        bindTipViews();
    }

    public void initListeners(){

    }

    private void setupListView(){
        listView2 = (NewsOnScrollListView) rootView2.findViewById(R.id.news_list_view);
        listView2.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            // Marks the next response as an append, and the request uses the last loaded id as its
            // cursor.
            @Override
            public void onGetMore() {
                //加载更多
                isLoadMore = true;
                pageNum++;
                sendNewsRequest(true);
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("ThirdMarket", "position = " + position + "    id = " + id);
                // List positions include header views, so they are shifted back: with one header,
                // position 3 becomes index 2. Taps on headers fall outside the range and are
                // ignored.
                position = position - listView2.getHeaderViewsCount();
                if(position >= 0 && position < newsList.size()){
                    AnnounceThridMarketBean bean = newsList.get(position);
                    // The item is marked read before the detail screen opens; onResume reloads the
                    // read ids, so the row shows as read on return.
                    ReadNewsCache.markAsRead(bean.getInfoCode());
                    Intent intent = new Intent(activity, NewThridWebConentActivity.class);
                    intent.putExtra("newsFrom", 1);
                    intent.putExtra("infoCode",bean.getInfoCode());
                    intent.putExtra("news_id",bean.getId());
                    intent.putExtra("news_type", newsType);
                    startActivity(intent);
                }
            }
        });

        // Get-more stays off until handleResponse compares the total with the loaded rows.
        listView2.setGetMoreEnabled(false);
        listView2.setAutoGetMoreEnabled(true);
        listView2.setAdapter(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.thirdmarket_fragment_news, container, false);
        initViews();
        return rootView2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onActivityCreated having already set callBridge.
        callBridge.changeRefreshButtonState(false);
    }

    /**
     * 请求数据
     */
    private void sendNewsRequest(Boolean isNext){
        Log.e(getClass().getSimpleName(),"sendNewsRequest type:" + newsType);
        if(NetworkUtil.isNetworkAvailable(activity)){
            // isNext pages from the last loaded id, and a null id requests the first page. Either
            // way requestId is overwritten, so only this request's response is accepted.
            if(isNext){
                String lastID = getLastNewsId();
                Log.e(getTag(),"lastID:" + lastID);
                requestId = getStockList(newsType, pageSize, lastID);
            }else {
                requestId = getStockList(newsType, pageSize, null);
            }
        }else{
            //无网路
            tipHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResponse(TradeResponse tradeResponse) {

    }

    @Override
    public boolean accept(ResponseInterceptor responseInterceptor) {
        // Returning false accepts no interceptor; list data arrives through onEvent instead.
        return false;
    }

    @Override
    public void onError(Exception e, HttpHandler httpHandler) {
        e.printStackTrace();
    }

    /** 请求数据 Handler **/
    Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a list response. Parse errors are only logged, so the refresh
            // spinner, tip and refresh button are still reset below.
            if(msg.what == 0){
               try {
                    handleResponse((String) msg.obj);
                }catch (Exception e){
                    Logger.log(e.toString());
                }
                listView2.onRefreshComplete();
                hideTip();
                callBridge.changeRefreshButtonState(false);
                // Scrolls to the top only after a first-page load, so appended pages keep the
                // current position.
                if (!isLoadMore && newsList.size() > 0) listView2.setSelection(0);
            }else if (msg.what == 1) {
                // what 1 carries an unread-count reply; -1 marks an error and is still passed to
                // the bridge.
                int count = parseCount((String) msg.obj);
                if (count == -1) Logger.log("ThirdMarket", "News Count = " + "出错了");
                if (count > 0) Logger.log("ThirdMarket", "News Count = " + count);
                else Logger.log("ThirdMarket", "News Count = " + count);
                if (callBridge != null) callBridge.getUnReadNewsCount(tabIndex, count);
            }
        }
    };


    /** 显示加载失败UI **/
    private void showFailTip (){
        tipLayout.setVisibility(View.VISIBLE);
        tipProgress2.setVisibility(View.GONE);
        tipLogo2.setVisibility(View.VISIBLE);
        tipFailView2.setVisibility(View.VISIBLE);
    }
    /** 新闻列表加载失败响应Handler **/
    private Handler tipHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listView2.onRefreshComplete();
            callBridge.changeRefreshButtonState(false);
            // The failure tip appears only when a first-page load left the list empty; rows
            // already shown are kept.
            if(!isLoadMore && (newsList == null || newsList.size() == 0)){
                showFailTip();
            }
        }
    };

    /** 接收刷新当前页的广播**/
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // A broadcast without an index reads 0, so it matches the tab whose tabIndex is 0.
                int index = bundle.getInt("index");
                if( index == tabIndex){
                    loadData();
                }
            }
        }
    };

    public void onEvent(NewsEventSender event) {
        // Events whose requestId differs from the latest request are discarded.
        if (event.requestId != requestId){
            return;
        }

        String data = (String) event.data;
        Message msg = new Message();
        // Only category 501 is handled. Posting it as what 0 through dataHandler moves list
        // updates onto the thread that created that handler.
        switch (event.category) {
            case 501:
                msg.what = 0;
                msg.obj = data;
                dataHandler.sendMessage(msg);
                break;
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void bindListeners() {

    }

    /** 监听每个页面的切换动作，若切换到的是当前页，启动定时任务，否则取消**/
    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The periodic task starts when this tab becomes current and is cancelled when
                // another tab does.
                int index = bundle.getInt("index");
                if( index == tabIndex){
                    countHandler.postDelayed(refreshTask,
                            refreshInterval);
                }else{
                    countHandler.removeCallbacks(refreshTask);
                }
            }
        }
    };
    /**
     * Ten seconds, in milliseconds.
     */
    public long refreshInterval = 1000 * 10;
    Runnable refreshTask = new Runnable(){

        @Override
        public void run() {
            // The task reschedules itself before signalling, so it repeats every interval until
            // removeCallbacks cancels it.
            countHandler.postDelayed(refreshTask,
                    refreshInterval);
            countHandler.sendEmptyMessage(0);
        }
    };
    Handler countHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick only writes a log line.
            Logger.log("ThirdMarket", "getCount4News");
        }
    };

    /**
     * 每次回到这个Fragment刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        // The base onResume does the same refresh only for its own adapter field, which this class
        // never sets, so adapter2 is refreshed here.
        if (adapter2 != null) {
            loadAllowedColumns();
            adapter2.notifyDataSetChanged();
        }
        // Every resume reloads the first page. On first display this follows the request from
        // onActivityCreated; when the two ids differ, the earlier response is dropped by onEvent.
        loadData();
    }
}
