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
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.thirdmarket.adapter.NewsThirdMarketAdapter;
import com.elveza.android.news.thirdmarket.bean.ActivityCallBridge;
import com.elveza.android.news.thirdmarket.bean.NewsThirdMarketBean;
import com.elveza.android.news.thirdmarket.readcache.ReadNewsCache;
import com.elveza.android.news.thirdmarket.ui.NewsOnScrollListView;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.ui.pullablelist.PullToRefreshListView;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.news.event.NewsEventSender;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsFragmentThirdMarket extends BaseTabThridMarket {

    private View rootView;

    private LinearLayout tipLayout;
    private ProgressBar tipProgress;
    private TextView tipLogo;
    private TextView tipFail;
    private int requestId;
    public NewsThirdMarketAdapter newsAdapter;

    public final int typeFirst = 0;
    public final int typeSecond = 1;

    public String keyword = "";

    private int newsType = 1;//1新闻; 7投资必读

    public int tabPosition = 1;
    public int pageIndex = 1;
    public int pageSize = 20;
    private String tabParam;
    public ArrayList<NewsThirdMarketBean> newsList = new ArrayList<NewsThirdMarketBean>();
    private NewsOnScrollListView newsListView;
    public final int codeLoad = 1000;
    public final int codeLoadMore = 1001;

    private boolean isLoadingMore = false;
    private ActivityCallBridge callBridge;

    public static NewsFragmentThirdMarket newInstance(int tabIndex, String tabParam,
                                                      int type, String tabColumn) {
        NewsFragmentThirdMarket fragment = new NewsFragmentThirdMarket();
        Bundle args = new Bundle();
        args.putInt("param0", tabIndex);
        args.putString("param1", tabParam);
        args.putInt("param2", type);
        args.putString("mTabColumn", tabColumn);
        fragment.setArguments(args);
        return fragment;
    }

    private void initTipViews() {
        tipLayout = (LinearLayout) rootView.findViewById(R.id.ll_tip);
        tipProgress = (ProgressBar) rootView.findViewById(R.id.pb_tip_progress);
        tipLogo = (TextView) rootView.findViewById(R.id.txt_tip_logo);
        tipFail = (TextView) rootView.findViewById(R.id.txt_tip_fail);
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipFail.getVisibility() == View.VISIBLE) {
                    loadData();
                    showTip();
                }
            }
        });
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

    @Override
    protected void loadData() {
        pageIndex = 1;
        isLoadingMore = false;
        requestNews(false);
    }

    private void showTip() {
        tipLayout.setVisibility(View.VISIBLE);
        tipProgress.setVisibility(View.VISIBLE);
        tipLogo.setVisibility(View.VISIBLE);
        tipFail.setVisibility(View.GONE);
    }

    private void hideTip() {
        tipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreCache();
        requestNews(false);
        callBridge = ActivityCallBridge.getInstance();
        if(activity!=null)
        {
           IntentFilter pageChangeIntentFilter=new IntentFilter("com.action.news.pagechange");
           activity.registerReceiver(pageChangeReceiver,pageChangeIntentFilter);

           IntentFilter refreshIntentFilter=new IntentFilter("com.action.news.refreshcurrentpage");
           activity.registerReceiver(refreshReceiver,refreshIntentFilter);
        }
    }



    private void restoreCache() {
        String cacheKey = getClass().getSimpleName() + tabColumn;
        Object cache = loadCache(cacheKey);
        if (cache != null && cache instanceof ArrayList) {
            newsList.clear();
            newsList.addAll((ArrayList<NewsThirdMarketBean>) cache);
            newsAdapter = new NewsThirdMarketAdapter(newsList, activity) {
                @Override
                public boolean isRead(String newsId) {
                    return isAllowed(newsId);
                }
            };
            newsListView.setAdapter(newsAdapter);
            if (newsList.size() > 0)
                hideTip();
        }
    }

    // The cache key is always derived from this class and its tab column.
    protected Object loadCache(String key) {
        String value = NewsPrefs.getNewsPref(activity, getClass().getSimpleName() + tabColumn);
        return NewsPrefs.deserializeObject(value);
    }

    private void saveCache(Object object) {
        if (isLoadingMore == true)
            return;
        String key = getClass().getSimpleName() + tabColumn;
        writeCache(key, object);
    }

    protected void writeCache(String key, Object object) {
        String object_str = NewsPrefs.serializeObject(object);
        NewsPrefs.putNewsPref(activity, key, object_str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabParam = getArguments().getString("param1");
            tabPosition = getArguments().getInt("param0");
            tabColumn = getArguments().getString("mTabColumn");
            if (("xinwen").equals(tabColumn)) {
                newsType = 1;
            } else if (("touzibidu".equals(tabColumn))) {
                newsType = 7;
            }
        }
    }

    @Override
    public void onDestroy() {
        countHandler.removeCallbacks(refreshTask);
        if (activity != null) {
            activity.unregisterReceiver(pageChangeReceiver);
            activity.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    private void handleNewsResponse(String response) {

        //deal with new news content
        ArrayList<NewsThirdMarketBean> receivedNewsList = NewsThirdMarketBean.parse(response);
        int totalCount = NewsThirdMarketBean.getAllCount(response);
        saveCache(receivedNewsList);
        if (isLoadingMore == false) {
            newsList.clear();
            if (receivedNewsList != null && receivedNewsList.size() > 0) {
                newsList.addAll(receivedNewsList);
            }
            if (callBridge != null)
                callBridge.getUnReadNewsCount(tabIndex, 0);
        } else {
            if (receivedNewsList != null && receivedNewsList.size() > 0) {
                newsList.addAll(receivedNewsList);
            }
        }
        if (newsAdapter == null) {
            newsAdapter = new NewsThirdMarketAdapter(newsList, activity) {
                @Override
                public boolean isRead(String newsId) {
                    return isAllowed(newsId);
                }
            };
            newsListView.setAdapter(newsAdapter);

        } else {
            newsAdapter.notifyDataSetChanged();
        }

        if (totalCount <= newsList.size()) {
            newsListView.setGetMoreEnabled(false);
        } else {
            newsListView.setGetMoreEnabled(true);
        }

        newsAdapter.notifyDataSetChanged();

    }
    public String getLastNewsId() {
        if (newsList != null && newsList.size() > 0) {
            return newsList.get(newsList.size() - 1).getId();
        }
        return "";
    }

    private void initViews() {
        initListView();
        onViewsReady();
        initTipViews();
    }

    public void onViewsReady() {
    }

    private void initListView() {
        newsListView = (NewsOnScrollListView) rootView.findViewById(R.id.news_list_view);

        newsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //reload data
                loadData();
            }

            @Override
            public void onGetMore() {
                //load more data
                isLoadingMore = true;
                pageIndex = pageIndex + 1;
                requestNews(true);
            }
        });

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.debug("QNT","position = " + position + "    id = " + id);
                position -= newsListView.getHeaderViewsCount();
                if (position >= 0 && position < newsList.size()) {

                        NewsThirdMarketBean selNews = newsList.get(position);
                        ReadNewsCache.markAsRead(selNews.getInfoCode());//record the read status

                   Intent intent=new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("newsFrom", 2);
                    intent.putExtra("news_id", selNews.getNewsid());
                    intent.putExtra("news_type", "1");
                    startActivity(intent);
                }
            }
        });
        newsListView.setGetMoreEnabled(false);
        newsListView.setAutoGetMoreEnabled(true);

        newsListView.setAdapter(null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.thirdmarket_fragment_news, container, false);
        initViews();
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestNews(Boolean loadMore) {
        Log.e(getClass().getSimpleName(), "sendNewsRequest type:" + newsType);
        if (NetworkUtil.isNetworkAvailable(activity)) {
            if (loadMore == true) {
                String lastId = getLastNewsId();
                requestId = getStockList(newsType, pageSize, lastId);
            } else {
                requestId = getStockList(newsType, pageSize, null);
            }
        } else {
            emptyHandler.sendEmptyMessage(0);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        callBridge.changeRefreshButtonState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newsAdapter != null) {
            loadAllowedColumns();
            newsAdapter.notifyDataSetChanged();
        }
        loadData();
    }

    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            callBridge.changeRefreshButtonState(false);
            newsListView.onRefreshComplete();
            if (isLoadingMore == false && (newsList == null || newsList.size() == 0))
                showEmptyTip();
        }
    };



    private void showEmptyTip() {
        tipLayout.setVisibility(View.VISIBLE);
        tipProgress.setVisibility(View.GONE);
        tipLogo.setVisibility(View.VISIBLE);
        tipFail.setVisibility(View.VISIBLE);
    }


    public void onEvent(NewsEventSender sender) {
        if (requestId != sender.requestId) {
            return;
        }
        String msg = (String) sender.data;
        Message message = new Message();
        switch (sender.category) {
            case 501:
                message.what = 0;
                message.obj = msg;
                dataHandler.sendMessage(message);
                break;
            default:
                break;
        }

    }



    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String response = (String) msg.obj;
                hideTip();
                try {
                    handleNewsResponse(response);
                } catch (Exception exception) {
                    Logger.debug(exception.toString());
                    if (newsList.size() == 0)
                        showEmptyTip();
                }
                newsListView.onRefreshComplete();
                callBridge.changeRefreshButtonState(false);
                //is this page load the firstpage, if then scroll the list to top.
                if (isLoadingMore == false && newsList.size() > 0)
                    newsListView.setSelection(0);
            } else if (msg.what == 1) {
                String response = (String) msg.obj;
                int count = parseCount(response);
                if (count == -1) {
                    Logger.debug("QNT", "News Count = " + "出错了");
                }
                if (count > 0) {
                    Logger.debug("QNT", "News Count = " + count);
                } else {
                    Logger.debug("QNT", "News Count = " + count);
                }
                if (callBridge != null) {
                    callBridge.getUnReadNewsCount(tabIndex, count);
                }
            }
        }
    };

    private int parseCount(String response) {
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("rc")) {
                int returnCode = jsonObject.getInt("rc");
                if (returnCode == 1) {
                    if (jsonObject.has("count")) {
                        String countStr = jsonObject.getString("count");
                        count = Integer.valueOf(countStr);
                    }
                } else {
                    count = -1;
                }
            } else {
                count = -1;
            }
        } catch (Exception e) {
            count = -1;
        }
        return count;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int index = bundle.getInt("index");
                if (index == tabIndex)
                    loadData();
            }
        }
    };
    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int index = bundle.getInt("index");
                if (index == tabIndex) {
                    countHandler.postDelayed(refreshTask, refreshInterval);
                } else {
                    countHandler.removeCallbacks(refreshTask);
                }
            }
        }
    };
    Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("QNT","getCount4News");
        }
    };
    public long refreshInterval = 10000;
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            countHandler.postDelayed(this, refreshInterval);
            countHandler.sendEmptyMessage(0);
        }
    };


    @Override
    public boolean accept(ResponseInterceptor responseInterceptor) {
        return false;
    }

    @Override
    public void onResponse(TradeResponse tradeResponse) {
    }

    @Override
    public void onError(Exception e, HttpHandler httpHandler) {

    }

}
