/*
 * Base tab fragment that keeps the host activity, registers itself with EventBus from onCreate to
 * onDestroy, and reads the tab index, name and column from its arguments. It inflates one root
 * view, reuses it across onCreateView calls, and wires the list and tip views through the subclass
 * hooks onInitViews, initAdapter and bindListeners before initData runs. Subclasses provide
 * loadData, which the tip's retry calls, and get read state through loadAllowedColumns and
 * isAllowed. The static createTab picks the fragment for a tab index and gives it the arguments
 * these methods read.
 */
package com.elveza.android.news.thirdmarket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.fragment.Tab7X24GroupFragment;
import com.elveza.android.news.fragment.TabSelectedGroupFragment;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.thirdmarket.bean.ActivityCallBridge;
import com.elveza.android.news.thirdmarket.readcache.ReadNewsCache;
import com.elveza.android.news.thirdmarket.ui.NewsOnScrollListView;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.api.NewsApiImpl;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public abstract class BaseTabThridMarket<A extends BaseAdapter> extends Fragment implements TradeResponseListener{

    /**
     * Set in onAttach; subclasses use it for preferences, receivers, adapters and intents.
     */
    protected Activity activity;

    protected boolean autoRefresh = false;

    /**
     * Read news ids from ReadNewsCache; null until loadAllowedColumns runs, and isAllowed returns
     * false while it is null.
     */
    private HashSet<String> allowedColumns;

    /**
     * Set by a subclass in initAdapter; onResume refreshes it only when it is non-null.
     */
    protected A adapter;

    protected View rootView;

    protected NewsOnScrollListView listView;

    protected TextView newsDateView;

    protected TextView selfNewsTipsView;

    /**
     * 加载提示块
     */
    protected LinearLayout tipContainer;
    protected ProgressBar tipProgress;
    protected TextView tipLogo;
    protected TextView tipFailView;

    protected Handler uiHandler = new Handler();

    /**
     * Read from mTabIndex; broadcast receivers compare their index extra with it.
     */
    public int tabIndex;
    public String tabText; // tab名称
    public String tabColumn;  // 栏目

    /**
     * 页面数据状态
     */
    protected enum DataSet{
        LoadCache, // 加载本地数据状态
        FirstPageReq, // 第一页数据请求状态
        FirstPageResp, // 第一页数据回应状态
        NextPageReq, // 下一页数据请求状态
        NextPageResp, // 下一页数据回应状态
        Exception // 异常
    }

    protected enum TipState{
        Loading, // 加载块提示数据正在加载
        Failure, // 加载块提示数据提示数据加载失败
        Hide // 加载块隐藏
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Registration lasts until onDestroy, so onEvent callbacks can arrive at any point in
        // between.
        EventBus.getDefault().register(this);
        if (bundle != null) {
            // These keys match the bundle createTab builds.
            tabIndex = bundle.getInt("mTabIndex");
            tabText = bundle.getString("mTabText");
            tabColumn = bundle.getString("mTabColumn");
        }
        ActivityCallBridge.mBridge = ActivityCallBridge.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only once and reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.thirdmarket_fragment_news, container, false);
            bindViews(rootView);
        }

        // A view can have only one parent, and returning it while still attached to the old
        // container would make adding it again throw.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView); // 从原父视图中移除，以便重新添加
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs after the views exist.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // Read ids are reloaded on every resume, so items opened elsewhere show as read.
            loadAllowedColumns();

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // onCleared is a subclass hook called after unregistering.
        onCleared();
    }

    /**
     * 清除事件
     */
    public void onCleared ()
    {

    }

    /**
     * 请求列数据
     */
    protected int getStockList(int  newsType, int pageSize, String lastId) {
        // Returns the id of the request just issued; subclasses keep it to match events. A null
        // lastId asks for the first page.
        return NewsApiImpl.getInstance().getStockList(newsType, pageSize, lastId).requestId;
    }

    /**
     * 绑定视图
     * @param view 根视图
     */
    protected void bindViews(View view)
    {
        initListView(view);
        initTipViews(view);

        newsDateView = (TextView)view.findViewById(R.id.news_date);
        selfNewsTipsView = (TextView)view.findViewById(R.id.self_news_tips);
    }

    /**
     * 初始化列表
     */
    protected void initListView(View view)
    {
        // onInitViews runs before initAdapter, the adapter is attached only if initAdapter set it,
        // and bindListeners runs once list and adapter exist.
        listView = (NewsOnScrollListView) view.findViewById(R.id.news_list_view);
        onInitViews();
        initAdapter();
        if (adapter != null)
            listView.setAdapter(adapter);
        // Get-more starts off until loaded data shows more pages remain.
        listView.setGetMoreEnabled(false);
        listView.setAutoGetMoreEnabled(true);
        bindListeners();
    }

    /**
     * 绑定视图
     */
    protected void onInitViews()
    {

    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化适配器
     */
    protected abstract void initAdapter();

    /**
     * bind adapter  listeners
     */
    protected abstract void bindListeners ();

    /**
     * load data from server.
     */
    protected abstract void loadData();

    /**
     * 获取tab page
     */
    public static Fragment createTab(int index, String tabText, String column)
    {
        Fragment fragment = null;

        // Indexes 0 to 2 get fixed fragments and overwrite the passed column with a fixed name;
        // any other index picks a group fragment depending on whether the column is valid.
        switch (index) {
            case 0:
                fragment = NewsFragmentThirdMarket.newInstance(0, "投资必读", 7, "7");
                column = "touzibidu";
                break;
            case 1:
                fragment = AnnounceFragmentThirdMarket.newInstance(1, "股转发布", 8, "8");
                column = "guzhuanfabu";
                break;
            case 2:
                fragment = AnnounceFragmentThirdMarket.newInstance(2, "政策法规", 9, "9");
                column = "zhengcefagui";
                break;
            default:
                if(NewsColumnManager.isValidColumnId(column))
                    fragment = new TabSelectedGroupFragment();
                else
                    fragment = new Tab7X24GroupFragment();
        }
        // This bundle replaces the one set by newInstance. For index 1 it stores "guzhuanfabu",
        // which AnnounceFragmentThirdMarket.onCreate maps to news type 8.
        Bundle bundle = new Bundle();
        bundle.putInt("mTabIndex", index);
        bundle.putString("mTabText", tabText);
        bundle.putString("mTabColumn", column);
        fragment.setArguments(bundle);

        return fragment;
    }

    protected void loadAllowedColumns() {
        allowedColumns = ReadNewsCache.getReadNewsIds();
    }

    protected boolean isAllowed(String ids) {
        // False for an empty id, for an unloaded set, or for an id not in the set.
        return StringUtils.isNotEmpty(ids) && allowedColumns != null
                && allowedColumns.contains(ids);
    }

    /**
     *  获取加载列表块
     */
    protected void initTipViews (View view){
        tipContainer = (LinearLayout) view.findViewById(R.id.ll_tip);
        tipProgress = (ProgressBar) view.findViewById(R.id.pb_tip_progress);
        tipLogo = (TextView) view.findViewById(R.id.txt_tip_logo);
        tipFailView = (TextView) view.findViewById(R.id.txt_tip_fail);

        // Retry happens only in the failure state, and the tip switches to loading at once.
        tipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipFailView.getVisibility() == View.VISIBLE){
                    loadData();
                    showTipState(TipState.Loading);
                }
            }
        });
    }


    /**
     * 显示加载块提示数据
     */
    protected void showTipState(TipState state){
        // Loading shows the progress bar and hides the failure text, Failure does the reverse, and
        // Hide hides only the container, leaving its children as they were.
        switch (state){
            case Loading: // 正在加载
                tipContainer.setVisibility(View.VISIBLE);
                tipProgress.setVisibility(View.VISIBLE);
                tipLogo.setVisibility(View.VISIBLE);
                tipFailView.setVisibility(View.GONE);
                break;
            case Failure: // 加载失败
                tipContainer.setVisibility(View.VISIBLE);
                tipProgress.setVisibility(View.GONE);
                tipLogo.setVisibility(View.VISIBLE);
                tipFailView.setVisibility(View.VISIBLE);
                break;
            case Hide: // 隐藏
                tipContainer.setVisibility(View.GONE);
                break;
        }
    }
}
