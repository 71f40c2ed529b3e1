/*
 * Shows a user's activity home page as one scrolling list built from a single DynamicData
 * response: recent position changes, watched stocks with live quotes, Q&A, articles and hot posts,
 * each under a title row. onAttach settles whose page it is and registers the request model. The
 * first time the fragment is visible with a view, an auto-refresh fires the request, and
 * pull-to-refresh or a parent RefreshParent can fire it again. A successful response goes through
 * getStockInfo and then mergeList. getStockInfo cleans the watched-stock list and starts one quote
 * job per market. mergeList flattens every section into mList, which the adapter renders through a
 * LoadMoreAdapter wrapper. Quote callbacks change the stock objects in place and refresh only
 * their rows; the jobs are cancelled on pause, destroy and error and restarted on resume.
 */
package com.elveza.android.gubainfo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elveza.account.AccountManager;
import com.elveza.android.adapter.LoadMoreAdapter;
import com.elveza.android.data.ContextKey;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.model.ModelManager;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.UserHomeDynamicHomeAdapter;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicSelfStockTitle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicTitle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicTitleMore;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.HQData;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.module.DynamicListReqModel;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.util.ReqHQUtil;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.qa.ui.QALinearLayoutItemDecoration;
import com.elveza.android.gubainfo.ui.ErrorLayout;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.util.StringUtils;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;
import com.elveza.service.guba.bean.Dynamic;
import com.elveza.service.guba.bean.DynamicCFH;
import com.elveza.service.guba.bean.DynamicData;
import com.elveza.service.guba.bean.DynamicRecentPosition;
import com.elveza.service.guba.bean.DynamicSelfStock;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeListUtils;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class UserHomeDynamicFragment extends ParentFragment implements RefreshListener {

    //背景色
    public static final ContextKey<Integer> $TAGBGCOLOR = ContextKey.create("$TAGBGCOLOR");
    /**
     * Together with $TAGBGCOLOR, these keys carry the three skin colors that setColor writes into
     * the adapter's context map, where item views look them up by key.
     */
    public static final ContextKey<Integer> $TAGBGCOLORCLOSED = ContextKey.create("$TAGBGCOLORCLOSED");
    public static final ContextKey<Integer> $TAGTEXTCOLORCLOSED = ContextKey.create("$TAGTEXTCOLORCLOSED");
    //全局 context
    public static final ContextKey<Context> $DYNAMICCONTEXT = ContextKey.create("$DYNAMICCONTEXT");
    //全局 fragment
    public static final ContextKey<Fragment> $USERHOMEDYNAMICFRAGMENT = ContextKey.create("$USERHOMEDYNAMICFRAGMENT");


    //所看用户UserId
    public static final ContextKey<String> $OTHERUSERID = ContextKey.create("$OTHERUSERID");
    //自选股列表
    public static final ContextKey<List<DynamicSelfStock>> $SELFSTOCKLIST = ContextKey.create("$SELFSTOCKLIST");

    /**
     * Read once when the fragment is constructed, then overwritten by setColor whenever the
     * adapter is created or the skin changes.
     */
    public int tagBgColor = SkinManager.getSkinResources().getColor(R.color.em_skin_color_3_3);
    public int tagBgColorClosed = SkinManager.getSkinResources().getColor(R.color.em_skin_color_10);
    public int tagTextColorClosed = SkinManager.getSkinResources().getColor(R.color.em_skin_color_17);

    private UserHomeDynamicHomeAdapter mAdapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * This wrapper is the adapter finally set on the RecyclerView, so every change notification in
     * this class goes through it rather than through mAdapter.
     */
    private LoadMoreAdapter mWrapperAdapter;

    private ErrorLayout errorLayout;
    private EMPtrLayout emPtrLayout;

    private String otherUserId;
    private String mLoginUid;

    /**
     * Ensures the automatic first refresh happens only once per fragment instance, even though
     * lazyLoadData is reached from both onActivityCreated and setUserVisibleHint.
     */
    private boolean mHasLoadedOnce;

    QALinearLayoutItemDecoration decoration = new QALinearLayoutItemDecoration(LinearLayout.VERTICAL);
    /**
     * Stays null until onSetRefreshParent is called, so both request callbacks check it before
     * reporting completion.
     */
    private RefreshParent mUserHomeParent;
    private View rootView;

    private ModelManager modelManager;

    /**
     * Flat list of title rows and section items, handed to the adapter by reference in
     * initRecyclerView; mergeList clears and refills this same object, which is why a notify is
     * enough to show new content.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * 动态
     */
    private DynamicListReqModel dynamicListReqModel;

    //动态数据
    private DynamicData dynamicData;

    //行情请求
    private Job jobLinux;
    /**
     * Quote jobs stay null until getStockInfo finds codes in the matching market, hence the null
     * checks in the cancel methods.
     */
    private Job jobWindows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments are optional; when present, the viewed user's id is read from the "uid" key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            otherUserId = bundle.getString("uid");
        }

        //当前登录的UserId
        mLoginUid = AccountManager.currentUser.getUID();

        //如果没获取到他人的UserId 则是自己
        if (StringUtils.isEmpty(otherUserId)) {
            // An empty or absent uid means the page belongs to the logged-in user.
            otherUserId = mLoginUid;
        }

        // The callback passed next is a field initialised at construction, so it is already
        // non-null here; the manager created on each attach is released in onDetach.
        modelManager = new ModelManager();
        //动态
        dynamicListReqModel = new DynamicListReqModel(mLoginUid, otherUserId, dynamicIReqModelCallback);
        //动态
        modelManager.register(dynamicListReqModel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the registered request model, paired with the registration in onAttach.
        modelManager.release();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is cached across view re-creation, so initView and its listeners are
        // set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.guba_fragment_user_home_dynamic, container, false);
            initView();
        }

        // A cached view can still be attached to the previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        initPtrLayout();
        initRecyclerView();
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        decoration.setDividerColor(R.color.em_skin_color_10);
        decoration.setDrawFirstDivider(false);
        decoration.setDrawLastDivider(false);
        recyclerView.addItemDecoration(decoration);

        mAdapter = new UserHomeDynamicHomeAdapter();
        // Must run after mAdapter exists, because setColor writes into the adapter's context map.
        setColor();
        mAdapter.getContextMap().put($DYNAMICCONTEXT, mActivity);
        mAdapter.getContextMap().put($USERHOMEDYNAMICFRAGMENT, this);
        mAdapter.getContextMap().put($OTHERUSERID, otherUserId);
        mAdapter.getContextMap().put($DYNAMICCONTEXT, mActivity);
        mAdapter.setData(mList);
        recyclerView.setAdapter(mAdapter);

        mWrapperAdapter = new LoadMoreAdapter(mAdapter);
        mWrapperAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only issues a request while the list is empty; once mergeList has
                // filled it, reaching the end of the list does not fetch anything further.
                if (mList.size() == 0) {
                    dynamicListReqModel.request();
                }

            }
        });
        recyclerView.setAdapter(mWrapperAdapter);
    }


    private void initPtrLayout() {

        errorLayout = (ErrorLayout) rootView.findViewById(R.id.error_layput);
        emPtrLayout = (EMPtrLayout) rootView.findViewById(R.id.emPtrLayout);

        emPtrLayout.setLastUpdateTimeRelateObject(this);
        emPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both the pull gesture and autoRefresh end up here; each request callback calls
                // refreshComplete to close the header.
                dynamicListReqModel.request();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoadData();
        }
    }

    private void lazyLoadData() {
        // All three conditions must hold. Example: a pager creates the fragment off screen, so
        // onActivityCreated sees a false hint and does nothing. Later, setUserVisibleHint(true)
        // arrives while the view exists and triggers the load. If the hint turns true before the
        // view exists, the later onActivityCreated call catches it.
        if (!mHasLoadedOnce && getUserVisibleHint() && getView() != null) {
            mHasLoadedOnce = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing the refresh header programmatically runs onRefreshBegin, which sends
                    // the request.
                    emPtrLayout.autoRefresh();
                }
            });
        }
    }


    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // Restarts quote jobs from whatever data is held; before the first successful response
        // dynamicData is null and nothing happens.
        getStockInfo();
    }


    @Override
    protected void onCustomPaused() {
        super.onCustomPaused();
        // Quote polling stops while the fragment is paused and is rebuilt on the next resume.
        cancelLinuxRequest();
        cancelWindowsRequest();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLinuxRequest();
        cancelWindowsRequest();
    }


    public void cancelLinuxRequest() {
        if (jobLinux != null) {
            jobLinux.cancel();
        }
    }


    public void cancelWindowsRequest() {
        if (jobWindows != null) {
            jobWindows.cancel();
        }
    }


    /**
     * 获取自选股数据
     */
    private void getStockInfo() {

        // Called both after a successful response and on every resume, so the list may already
        // have been cleaned by an earlier pass.
        if (dynamicData != null) {

            final List<DynamicSelfStock> dynamicSelfStockList = dynamicData.getSelfStockList();

            List<String> linuxCodeList = new ArrayList<>();
            List<String> windowsCodeList = new ArrayList<>();

            if (dynamicSelfStockList != null && dynamicSelfStockList.size() > 0) {

                for (int index = 0; index < dynamicSelfStockList.size(); index++) {

                    DynamicSelfStock dynamicSelfStock = dynamicSelfStockList.get(index);

                    // The raw security code is converted once and used for the local name lookup,
                    // the display code, the market split and the keys of the quote map.
                    String code = StockCodeListUtils.convertSecuCode(dynamicSelfStock.getSecuCode());
                    String stockName = StockDataBaseHelper.getInstance().queryStockNameByCode(code);
                    //设置股票号码
                    String stockCode = StockCodeUtil.getDisplayCode(code);

                    // Stocks with no display code or no local name are removed in place, and index
                    // is stepped back so the element that shifted into this slot is examined.
                    // Example: [A, B, C] with B unknown: at index 1, B is removed and index drops
                    // to 0, then the loop moves to 1 and checks C.
                    if (StringUtils.isEmpty(stockCode) || StringUtils.isEmpty(stockName)) {
                        // The list belongs to dynamicData, so removals also change what mergeList
                        // later shows and what notifyHQDataChanged counts.
                        dynamicSelfStockList.remove(index);
                        index--;

                    } else {

                        dynamicSelfStock.setStockCode(stockCode);
                        dynamicSelfStock.setStockName(stockName);

                        dynamicSelfStockList.set(index, dynamicSelfStock);

                        // Codes are split by market because each market has its own quote request
                        // in ReqHQUtil.
                        if (StockCodeUtil.isWindowsMarket(code)) {
                            windowsCodeList.add(code);
                        } else {
                            linuxCodeList.add(code);
                        }

                    }
                }

                // Publishes the cleaned list to item views through the adapter's shared context
                // map.
                mAdapter.getContextMap().put($SELFSTOCKLIST, dynamicSelfStockList);

                //cancel job
                cancelLinuxRequest();
                cancelWindowsRequest();

                //行情请求
                if (linuxCodeList.size() > 0) {
                    initJobLinux(dynamicSelfStockList, linuxCodeList);
                    jobLinux.start();
                }

                if (windowsCodeList.size() > 0) {
                    initJobWindows(dynamicSelfStockList, windowsCodeList);
                    jobWindows.start();
                }

            }

        }
    }


    //创建 Windows 行情请求
    private void initJobWindows(final List<DynamicSelfStock> dynamicSelfStockList, List<String> windowsCodeList) {

        final List<DynamicSelfStock> dyWindowsList = new ArrayList<>();

        jobWindows = ReqHQUtil.createWindowsHqRequest(
                this,
                windowsCodeList,
                new ReqHQUtil.OnPriceChangeResponseListener() {
                    @Override
                    public void onResponse(Map<String, HQData> hqDataMap) {
                        // Walks the whole stock list but updates only Windows-market entries that
                        // have an entry in the response map; stocks missing from the response keep
                        // their earlier values.
                        for (int i = 0; i < dynamicSelfStockList.size(); i++) {

                            DynamicSelfStock dynamicSelfStock = dynamicSelfStockList.get(i);
                            String code = StockCodeListUtils.convertSecuCode(dynamicSelfStock.getSecuCode());

                            if (StockCodeUtil.isWindowsMarket(code)) {
                                HQData hqData = hqDataMap.get(code);
                                if (hqData != null) {
                                    dynamicSelfStock.setStockCode(hqData.getDisplayStockCode());
                                    dynamicSelfStock.setStockName(hqData.getStockName());
                                    dynamicSelfStock.setRong(hqData.isRongFlag());
                                    dynamicSelfStock.setCurrentPrice(hqData.getDisplayCurrentPrice());
                                    dynamicSelfStock.setCurrentPriceColor(hqData.getCurrentPriceColor());
                                    dyWindowsList.add(dynamicSelfStock);
                                }
                            }
                        }

                        notifyHQDataChanged();
                    }
                });
    }


    //创建 Linux 行情请求
    private void initJobLinux(final List<DynamicSelfStock> dynamicSelfStockList, final List<String> linuxCodeList) {

        jobLinux = ReqHQUtil.createLinuxHqRequest(this, linuxCodeList, new ReqHQUtil.OnPriceChangeResponseListener() {
            @Override
            public void onResponse(Map<String, HQData> hqDataMap) {

                // Size is captured once; the loop only changes fields of existing elements and
                // never the list's length.
                int size = dynamicSelfStockList.size();

                for (int i = 0; i < size; i++) {

                    DynamicSelfStock dynamicSelfStock = dynamicSelfStockList.get(i);
                    String code = StockCodeListUtils.convertSecuCode(dynamicSelfStock.getSecuCode());

                    if (!StockCodeUtil.isWindowsMarket(code)) {
                        HQData hqData = hqDataMap.get(code);
                        if (hqData != null) {
                            dynamicSelfStock.setStockCode(hqData.getDisplayStockCode());
                            dynamicSelfStock.setStockName(hqData.getStockName());
                            dynamicSelfStock.setRong(hqData.isRongFlag());

                            String currentPrice = hqData.getDisplayCurrentPrice();
                            //  停牌：停牌后显示的停牌日收盘价
                            if (hqData.isHalt()) {
                                currentPrice = hqData.getDisplayYstClosePrice();
                            }

                            //  类型为 250 时不显示最新价
                            boolean isIndex = false;
                            StockDataBaseHelper.StockRecord record = StockDataBaseHelper.getInstance().queryStockByCode(code);
                            // A local record of type 250 makes the price column blank; a stock
                            // with no local record keeps the quoted price.
                            if (record != null && record.type == 250) {
                                isIndex = true;
                            }

                            if (isIndex) {
                                currentPrice = "";
                            }

                            dynamicSelfStock.setCurrentPrice(currentPrice);
                            dynamicSelfStock.setCurrentPriceColor(hqData.getCurrentPriceColor());
                        }
                    }
                }

                notifyHQDataChanged();
            }
        });
    }


    //自选股收到行情
    private void notifyHQDataChanged() {

        // Adapter notifications are posted to the UI thread, whatever thread the quote callback
        // arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final List<DynamicSelfStock> dynamicSelfStockList = dynamicData == null ? null : dynamicData.getSelfStockList();
                if (dynamicSelfStockList != null) {
                    int size = dynamicSelfStockList.size();
                    if (size > 0) {

                        // mergeList adds the stocks with a single addAll, so they sit next to each
                        // other in mList. Example: recent-position title and item at 0 and 1,
                        // stock title at 2, three stocks at 3 to 5; indexOf returns 3 and rows 3
                        // to 5 are refreshed. If the first stock is not in mList yet, nothing is
                        // notified.
                        int position = mList.indexOf(dynamicSelfStockList.get(0));
                        if (position >= 0) {
                            mWrapperAdapter.notifyItemRangeChanged(position, size);
                        }

                    }
                }
            }
        });
    }


    private void mergeList() {

        // onError calls this method without touching dynamicData. After an earlier success, the
        // last data is rebuilt; before any success, dynamicData is null and the error view
        // appears.
        mList.clear();

        if (dynamicData == null) {
            showErrorView();
            return;
        }

        //最近调仓
        DynamicRecentPosition dynamicRecentPosition = dynamicData.getRecentPosition();

        // Sections are added in a fixed order: recent position, watched stocks, Q&A, articles, hot
        // posts, then one closing row. Each section is added only when its data is present and
        // non-empty.
        if (dynamicRecentPosition != null) {
            DynamicTitle recentPositionTitle = new DynamicTitle(0, "最近调仓", "更多");
            mList.add(recentPositionTitle);
            mList.add(dynamicRecentPosition);
        }

        //自选股
        List<DynamicSelfStock> dynamicSelfStockList = dynamicData.getSelfStockList();
        if (dynamicSelfStockList != null && dynamicSelfStockList.size() > 0) {

            String stockTitleContent = "他的自选股";

            // The title wording depends on whether the viewed user is the logged-in user.
            if (UserHomeHelper.isMe(otherUserId)) {
                stockTitleContent = "我的自选股";
            }

            DynamicSelfStockTitle dynamicSelfStockTitle = new DynamicSelfStockTitle(stockTitleContent, "关注天数", "最新");
            mList.add(dynamicSelfStockTitle);
            // The watched stocks sit between their title row and a "more" row, which keeps them
            // contiguous for notifyHQDataChanged.
            mList.addAll(dynamicSelfStockList);

            DynamicTitleMore selfStockTitleMore = new DynamicTitleMore(1, "更多自选股信息");
            mList.add(selfStockTitleMore);

        }

        //问答
        List<HotList> qaList = dynamicData.getQaList();
        if (qaList != null && qaList.size() > 0) {

            String qaTitleContent = "他参与的问答";

            if (UserHomeHelper.isMe(otherUserId)) {
                qaTitleContent = "我参与的问答";
            }

            DynamicTitle qaTitle = new DynamicTitle(3, qaTitleContent, "更多");
            mList.add(qaTitle);
            mList.addAll(qaList);
        }

        //财富号文章
        List<DynamicCFH> cfhArticleList = dynamicData.getCfhList();
        if (cfhArticleList != null && cfhArticleList.size() > 0) {

            String cfhTitleContent = "他的财富号文章";

            if (UserHomeHelper.isMe(otherUserId)) {
                cfhTitleContent = "我的财富号文章";
            }

            DynamicTitle cfhTitle = new DynamicTitle(4, cfhTitleContent, "更多");
            mList.add(cfhTitle);
            mList.addAll(cfhArticleList);
        }

        //热帖
        List<PostArticle> hotPostArticleList = dynamicData.getHotPostList();
        if (hotPostArticleList != null && hotPostArticleList.size() > 0) {

            String hotTitleContent = "他的热帖";

            if (UserHomeHelper.isMe(otherUserId)) {
                hotTitleContent = "我的热帖";
            }

            DynamicTitle hotTitle = new DynamicTitle(2, hotTitleContent, "更多");
            mList.add(hotTitle);
            mList.addAll(hotPostArticleList);

        }


        // The closing "more" row is appended only when at least one section was added, so an empty
        // response falls through to the error view.
        if (mList != null && mList.size() > 0) {
            DynamicTitleMore titleMore = new DynamicTitleMore(2, "查看更多信息");
            mList.add(titleMore);
        }

        if (mList == null || mList.size() == 0) {
            showErrorView();
        } else {
            hideErrorView();
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pull-to-refresh container is hidden entirely while the no-data message is shown.
     */
    private void showErrorView() {
        emPtrLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.showNoData("暂无数据", "");
    }

    /**
     * Restores the list container and hides the error layout; mergeList calls this before
     * notifying the adapter.
     */
    private void hideErrorView() {
        emPtrLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }


    /**
     * 接口回调
     */
    private ResponseCallback<Dynamic> dynamicIReqModelCallback = new ResponseCallback<Dynamic>() {
        @Override
        public void onSuccess(Dynamic dynamic) {

            // The header is closed first, whatever the response contains.
            emPtrLayout.refreshComplete();
            // When the response carries no data, getStockInfo does nothing and mergeList shows the
            // error view.
            dynamicData = dynamic.getDynamicData();

            //更新数据
            getStockInfo();
            mergeList();

            if (mUserHomeParent != null) {
                mUserHomeParent.onRefreshCompleted(UserHomeDynamicFragment.this, true);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {

            //停止请求
            cancelLinuxRequest();
            cancelWindowsRequest();

            emPtrLayout.refreshComplete();
            mergeList();

            if (mUserHomeParent != null) {
                // The parent is told the refresh failed, matching the true reported on success.
                mUserHomeParent.onRefreshCompleted(UserHomeDynamicFragment.this, false);
            }
        }
    };

    @Override
    public Fragment getFragment() {
        // Lets a RefreshParent get at this fragment through the RefreshListener interface.
        return this;
    }

    @Override
    public void onRefresh() {
        // A refresh started by the parent sends the request directly, without showing this
        // fragment's pull header.
        dynamicListReqModel.request();
    }

    @Override
    public void onSetRefreshParent(RefreshParent parent) {
        this.mUserHomeParent = parent;
    }

    public void setColor() {

        // Colors are read again from the current skin resources, so values from the field
        // initialisers are replaced after a theme change.
        tagBgColor = SkinManager.getSkinResources().getColor(R.color.em_skin_color_3_3);
        tagBgColorClosed = SkinManager.getSkinResources().getColor(R.color.em_skin_color_10);
        tagTextColorClosed = SkinManager.getSkinResources().getColor(R.color.em_skin_color_17);
        mAdapter.getContextMap().put($TAGBGCOLOR, tagBgColor);
        mAdapter.getContextMap().put($TAGBGCOLORCLOSED, tagBgColorClosed);
        mAdapter.getContextMap().put($TAGTEXTCOLORCLOSED, tagTextColorClosed);
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);

        // The divider color is set again after a skin change, as in initRecyclerView.
        decoration.setDividerColor(R.color.em_skin_color_10);

        setColor();

        // Rebinds every row so item views pick up the new colors from the context map.
        mWrapperAdapter.notifyDataSetChanged();

    }
}
