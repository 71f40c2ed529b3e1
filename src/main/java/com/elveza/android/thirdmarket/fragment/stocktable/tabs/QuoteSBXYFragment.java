/*
 * Shows a horizontally paged strip of index quotes above a ranking list, and keeps both current
 * while the tab is active. Lifecycle setup builds a 2×3 grid of placeholder `Stock` objects and a
 * pager adapter that renders from that grid. `setActive(true)` starts a socket quote request and
 * an HTTP request for a listing count. Both replies write into shared fragment state and then post
 * the grid to `updateHandler`, which redraws the pager on the main thread. Pull-to-refresh simply
 * calls `setActive(true)` again, and the quote reply or failure ends the refresh animation.
 */
package com.elveza.android.thirdmarket.fragment.stocktable.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.cache.StockListCache;
import com.elveza.android.stocktable.ui.fragment.quote.Activatable;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.thirdmarket.bean.SBData;
import com.elveza.android.thirdmarket.fragment.stocktable.quotelist.SBXYRankingListFragment;
import com.elveza.android.thirdmarket.net.ThirdmarketNetApi;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.ui.ScrollSpeedHelper;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.util.log.Logger;
import com.elveza.config.url.BlockUrlConfig;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import skin.lib.SkinManager;
import skin.lib.SkinTheme;
import skin.lib.SkinViewAttr;

public class QuoteSBXYFragment extends QuoteTabBaseFragment {

    private EMPtrLayout refreshLayout;

    private OnRefreshListener refreshListener;

    /**
     * Child list fragment, found or created by tag in `addRankingFragment`; stays null until that
     * runs.
     */
    private Fragment rankingFragment;

    private ViewPager viewPager;
    /**
     * 标识是否由按钮触发翻页
     */
    private boolean autoScrolling = false;
    /**
     * 标识挂牌数
     */
    private int marketMarkerCount = 0;

    // 颜色：平、涨、跌
    private int[] textColors = new int[]{R.color.tableview_listitem_textcolor1, R.color.tableview_listitem_textcolor2
            , R.color.tableview_listitem_textcolor3};

    /**
     * Grid of index rows, [page][slot]. `updateQuotes` mutates these objects in place, so the
     * adapter sees new values through the same array it was given.
     */
    private Stock[][] stockData;

    /**
     * The grid used to resolve taps. It is swapped in from each redraw message.
     */
    private Stock[][] displayStocks;

    private DataBundle[][] stockParams; // 数据组织方式

    private StockPagerAdapter adapter;

    /**
     * Bound to the main looper, so replies that arrive on other threads still redraw views on the
     * UI thread.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            displayStocks = (Stock[][]) msg.obj;
            adapter.refreshPages();
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. It advances the pager one position with a smooth scroll.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentItem = viewPager.getCurrentItem();
            // The modulo wraps the position to 0 if it would reach `Integer.MAX_VALUE`, which is
            // the adapter's count.
            viewPager.setCurrentItem((currentItem + 1) % Integer.MAX_VALUE, true);
            // Cleared only after `setCurrentItem` has run, so pages created by this move skip
            // swipe logging.
            autoScrolling = false;
        }
    };
    /**
     * Id of the latest listing-count request. `onEvent` ignores replies with any other id, so a
     * reply to an earlier request that is still in flight is dropped.
     */
    private int requestId;

    public static QuoteSBXYFragment newInstance() {
        QuoteSBXYFragment fragment = new QuoteSBXYFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for `onEvent(SBData)` to receive replies. It is paired with `unregister` in
        // `onDestroy`.
        EventBus.getDefault().register(this);
        if (this.getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.thirdmarket_fragment_quote_sb_home_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `initViewPager` calls `initStockData` again, so the grid the adapter finally holds is
        // the second one built.
        initStockData();
        initViewPager();
    }

    /**
     * 初始化指数的默认数据及其请求参数。
     */
    private void initStockData() {
        // Page 0 holds one real code and one empty-code slot named 竞价转让. That slot shows the
        // listing count instead of a quote. The third column of each row is an empty placeholder.
        String[][] stockNums = {
                {"SZ899001", "", ""},
                {"SZ399005", "SZ399006", ""}
        };
        String[][] stockNames = {
                {"三板成指", "竞价转让",""},
                {"中小板", "创业板",""}
        };

        // Each parameter bundle mirrors its cell's code and name, with zero prices and two price
        // decimals.
        stockParams = new DataBundle[stockNums.length][];
        // The second dimension is fixed at 3 to match the three columns of each code row.
        stockData = new Stock[stockNums.length][3];

        for (int pageIndex = 0; pageIndex < stockNums.length; ++pageIndex) {
            stockParams[pageIndex] = new DataBundle[stockNums[pageIndex].length];
            for (int indexInPage = 0; indexInPage < stockNums[pageIndex].length; ++indexInPage) {
                // Placeholder prices of "0.00" make `refreshPages` show "—" until real quotes
                // arrive.
                stockData[pageIndex][indexInPage] = new Stock(stockNums[pageIndex][indexInPage],
                        stockNames[pageIndex][indexInPage],
                        "0.00",
                        "0.00",
                        "0.00",
                        0);
                stockParams[pageIndex][indexInPage] = new DataBundle();
                stockParams[pageIndex][indexInPage].put(StockListRequest.STOCK_CODE, stockNums[pageIndex][indexInPage]); // 股票代码
                stockParams[pageIndex][indexInPage].put(StockListRequest.STOCK_NAME, stockNames[pageIndex][indexInPage]); // 股票名称
                stockParams[pageIndex][indexInPage].put(StockListRequest.CURRENT_PRICE, 0); // 最新价
                stockParams[pageIndex][indexInPage].put(StockListRequest.DELTA_PRICE, 0); // 涨跌价
                stockParams[pageIndex][indexInPage].put(StockListRequest.DELTA_RATE, 0); // 涨跌幅
                stockParams[pageIndex][indexInPage].put(StockListRequest.PRICE_DECIMALS, (short) 2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-activates only if the tab was already marked active and is visible to the user, so
        // hidden tabs do not issue requests on resume.
        if (isActive() && getUserVisibleHint()) {
            setActive(true);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Passed on first, so the ranking list is started or stopped together with this tab.
        setRankingActive(active);
        // Requests and exposure tracking start only when the fragment is actually visible.
        // `onStop` stops the tracking again.
        if (active && isVisible()) {
            requestIndexQuotes();
            requestMarkerCount();
            ExposureTracker.getInstance().startTracking(getView());
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (EMPtrLayout) getView().findViewById(R.id.ptr_frame_layout);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // A pull calls `setActive(true)`, which re-runs both requests. The refresh indicator is
        // finished later, in `updateQuotes` or in the quote request's failure callback.
        refreshLayout.setLoadMoreEnabled(true);
        refreshLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                QuoteSBXYFragment.this.setActive(true);
            }
        });
    }


    private void addRankingFragment() {
        // Looking up by tag first means a child fragment already restored by the child manager is
        // reused rather than added twice.
        rankingFragment = getChildFragmentManager().findFragmentByTag("SBXYRankingListFragment");
        if (rankingFragment == null) {
            // Ranks the T44_JHJJZR stock type in descending order of change rate. It starts
            // inactive and is switched on later through `setRankingActive`.
            rankingFragment = SBXYRankingListFragment.newInstance3(StockType.T44_JHJJZR ,
                    HeaderCell.SortType.DESC, StockListRequest.DELTA_RATE);
            ((Activatable) rankingFragment).setActive(false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.ll_tableview_container, rankingFragment, "SBXYRankingListFragment");
            transaction.commit();
            // Runs the add at once, so `rankingFragment` is attached before the next `setActive`
            // checks `isVisible()`.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    public void setRankingActive(boolean active) {
        // Skips fragments that are not yet visible or that do not implement `Activatable`.
        if (rankingFragment != null && rankingFragment.isVisible() && rankingFragment instanceof Activatable) {
            ((Activatable) rankingFragment).setActive(active);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ExposureTracker.getInstance().stopTracking(getView());
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
    }

    /**
     * 初始化viewpager和viewpager内的view
     */
    private void initViewPager() {
        // Without a root view none of the lookups below can succeed, so setup is abandoned.
        if (this.getView() == null) {
            return;
        }

        initRefreshLayout();
        initStockData();
        addRankingFragment();

        viewPager = (ViewPager) this.getView().findViewById(R.id.quote_hsindex_viewpager);
        // The grid passed to the adapter becomes its rendering source, and it is the same array
        // object that `updateQuotes` later mutates.
        displayStocks = stockData;
        // Sets the pager's page-change animation duration to 500.
        ScrollSpeedHelper.setScrollDuration(getActivity(), ViewPager.class, viewPager, 500);

        adapter = new StockPagerAdapter(getContext(), displayStocks);
        viewPager.setAdapter(adapter);
        adapter.setOnStockClickListener(new OnStockClickListener() {
            @Override
            public void onItemClick(int i, int j) {

                // Any other tap resolves the stock from the logical page `i` (0 or 1) and slot
                // `j`.
                if(i == 1 && j == 2){
                    // 点击更多按钮
                    if(refreshListener != null){
                        refreshListener.onRefresh();
                    }
                }else{
                    Stock stock = displayStocks[i][j];

                    // Cells with no code, such as the listing-count slot on page 0, or cells
                    // showing the "—" placeholder name, do not open a detail screen.
                    if (stock == null || stock.getStockNum() == null || stock.getStockNum().equals("")
                            || stock.getStockName() == null || stock.getStockName().equals("—")) {
                        return;
                    }

                    NearStockManager stockManager = NearStockManager.newInstance();

                    // Builds the neighbour list in the order [0][0], [1][0], [1][1], skipping the
                    // listing-count slot.
                    for (int m = 0; m < 2; m++) {
                        for (int n = 0; n < 2; n++) {
                            if(m==0 && n==1){
                                // 跳过竞价转让
                                continue;
                            }
                            Stock s = displayStocks[m][n];
                            stockManager.add(
                                    s.getStockNum(),
                                    s.getStockName(),
                                    s.getCurrentPrice(),
                                    s.getDeltaPrice(),
                                    s.getDeltaRate(),
                                    s.getPriceColor());
                        }
                    }
                    // `i + j` maps each tappable cell to its place in that list: (0,0)→0, (1,0)→1
                    // and (1,1)→2.
                    stockManager.setCurrentPosition(i + j);

                    if (stock != null && stock.getStockNum() != null && !stock.getStockNum().equals("")) {
                        Intent intent = new Intent();
                        // Opens the detail screen by class name, and passes the tapped stock and
                        // the neighbour list as serialized extras.
                        intent.setClassName(getActivity().getApplicationContext(), "com.elveza.android.activity.StockActivity");
                        Bundle b = new Bundle();
                        b.putSerializable("stock", stock);
                        b.putSerializable("KEY_NEAR_STOCK_MANAGER", stockManager);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            }
        });

        // Starts far into the virtual range so the user can swipe left as well as right. 10000 % 4
        // = 0, so the first page shown is physical page 0.
        viewPager.setCurrentItem(10000, true);

        ImageView rightArrow = (ImageView) getView().findViewById(R.id.quote_hsindex_next_group);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page move is queued rather than done inline, and the flag is set right
                // after. When the handler runs, the flag is already true and suppresses swipe
                // logging.
                Message msg = scrollHandler.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
                autoScrolling = true;
            }
        });
    }

    /**
     * 查询做市转让挂牌数
     */
    private void requestMarkerCount() {
        String baseUrl = BlockUrlConfig.blockUrl.get();
        // The endpoint is the configured block base URL followed by a fixed path suffix.
        String requestUrl = baseUrl + "EM_NTS_STATISTIC";
        // Only the request id is kept. The reply comes back later as an `SBData` event.
        requestId = ThirdmarketNetApi.getInstance().getZuoshiZhuanRang(requestUrl).requestId;
    }


    /**
     * 做市转让挂牌数
     */
    public void onEvent(SBData sbdata) {
        // Matching on `requestId` ensures that only this fragment's latest request is consumed
        // from the shared event bus.
        if (requestId == sbdata.requestId) {
            String response = (String) sbdata.data;
            try {
                JSONObject object = new JSONObject(response);
                // Reads the count at dataset[0].data[0].XYCOUNT[0]. A missing level yields null
                // from the `opt` calls, and the resulting exception lands in the catch.
                marketMarkerCount = (Integer) object.optJSONArray("dataset").optJSONObject(0).optJSONArray("data")
                        .optJSONObject(0).optJSONArray("XYCOUNT").get(0);

                Log.e("QuoteSBXYFragment", "marketMarkerCount:" + marketMarkerCount);
            } catch (Exception e) {
                Log.e("NS jsonpase", e.toString());
                // Any parse failure resets the count to 0, so the count is then not shown.
                marketMarkerCount = 0;
            }
            // Redraws via the main-looper handler, because this event may be delivered on a
            // different thread.
            Message msg = updateHandler.obtainMessage();
            msg.obj = stockData;
            updateHandler.sendMessage(msg);
        }
    }


    private void requestIndexQuotes() {
        // The three quoted codes are the real codes from the grid. The empty-code slot is never
        // requested.
        String[] stockCodes = {"SZ899001", "SZ399005", "SZ399006"};

        DataBundle params = new DataBundle();
        params.put(StockListRequest.QUERY_FLAG, 0);
        params.put(StockListRequest.QUERY_MODE, 0);
        params.put(StockListRequest.STOCK_TYPE, StockType.T0_ZI_XUAN);
        params.put(StockListRequest.SORT_FIELD, (short) 0);
        params.put(StockListRequest.SORT_TYPE, SortType.DESC);
        params.put(StockListRequest.START_POSITION, (short) 0);
        // Asks for exactly as many rows as codes, three here, starting at position 0.
        params.put(StockListRequest.REQUEST_COUNT, (short) stockCodes.length);
        SocketField[] fields = {StockListRequest.STOCK_CODE, StockListRequest.STOCK_NAME, StockListRequest.CURRENT_PRICE, StockListRequest.DELTA_RATE, StockListRequest.DELTA_PRICE};
        params.put(StockListRequest.REQUEST_FIELDS, fields);
        params.put(StockListRequest.STOCK_CODES, stockCodes);

        SocketJobBuilder.create(new StockListRequest(), "QuoteSBXYFragment_P5068_1")
                .withParams(params)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle result = job.getResult();
                        if (result != null) {
                            List<DataBundle> stockList = result.get(StockListRequest.STOCK_LIST);
                            updateQuotes(stockList);
                            // Also stores the response's HS index data in the shared index cache.
                            StockListCache.HsStockIndexCache.save(result.get(ResponseFieldKeys.HS_INDEX_DATA));
                        }
                    }
                })
                .onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        Logger.e("QuoteSBXYFragment", "request indexData onFail 5068.");
                        if (refreshLayout != null) {
                            // Posted to the view so that refresh state is changed on the UI
                            // thread.
                            refreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.refreshComplete();
                                    }
                                }
                            });
                        }
                    }
                }).build().bindTo(this)
                .bindLifecycle(new ActivityBinder(this))
                .withOptions(JobOptions.QUOTE_OPTION)
                .commit().start();
    }

    /**
     * Merges quote rows into the grid by stock code, finishes any running refresh animation and
     * queues a redraw.
     */
    public void updateQuotes(List<DataBundle> stockList) {

        // A null or empty list leaves the grid as it is and returns before any redraw.
        if (stockList == null || stockList.size() == 0) {
            return;
        }

        for (int i = 0; i < stockList.size(); i++) {
            DataBundle bundle = stockList.get(i);
            // The labelled break leaves both inner loops at the first cell whose code matches, so
            // each row updates at most one cell.
            loop:
            for (int pageIndex = 0; pageIndex < stockData.length; ++pageIndex) {
                for (int indexInPage = 0; indexInPage < stockData[pageIndex].length; ++indexInPage) {
                    if (stockData[pageIndex][indexInPage].getStockNum().equals(bundle.get(StockListRequest.STOCK_CODE))) {
                        stockData[pageIndex][indexInPage].setStockName(bundle.get(StockListRequest.STOCK_NAME));
                        // A zero value is stored as "0.00", which `refreshPages` treats as no
                        // data. Other values go through `formatDecimal` with arguments 2 and 2.
                        stockData[pageIndex][indexInPage].setCurrentPrice(bundle.get(StockListRequest.CURRENT_PRICE) == 0 ? "0.00" : DataDefaults.formatDecimal(bundle.get(StockListRequest.CURRENT_PRICE), 2, 2));
                        stockData[pageIndex][indexInPage].setDeltaPrice(bundle.get(StockListRequest.DELTA_PRICE) == 0 ? "0.00" : DataDefaults.formatDecimal(bundle.get(StockListRequest.DELTA_PRICE), 2, 2));
                        stockData[pageIndex][indexInPage].setDeltaRate(bundle.get(StockListRequest.DELTA_RATE) == 0 ? "0.00" : DataDefaults.formatDecimal(bundle.get(StockListRequest.DELTA_RATE), 2, 2));
                        Log.i("QuoteSBXYFragment", "color--------------->" + bundle.get(StockListRequest.STOCK_NAME) + "-----" + (bundle.get(StockListRequest.DELTA_RATE) == 0 ? 0 : (bundle.get(StockListRequest.DELTA_RATE) > 0 ? 1 : 2)));
                        // Picks a color resource from the sign of the change rate, for example
                        // rate > 0 → index 1 (up). The pager itself colors cells from the delta
                        // text, while this stored color feeds the neighbour list built on tap.
                        stockData[pageIndex][indexInPage].setPriceColor(textColors[bundle.get(StockListRequest.DELTA_RATE) == 0 ? 0 : (bundle.get(StockListRequest.DELTA_RATE) > 0 ? 1 : 2)]);
                        break loop;
                    }
                }
            }
        }

        if(refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                }
            });
        }

        // Passes the same grid object through the main-looper handler, which swaps it into
        // `displayStocks` and calls `refreshPages`.
        Message msg = new Message();
        msg.obj = stockData;
        updateHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in `onCreate`, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Presents four physical pages as an endless pager. Pages 0 and 2 render logical page 0, and
     * pages 1 and 3 render logical page 1. Each page has two cells, and each cell has name, price,
     * delta and rate text views that are looked up once and rebound on every refresh.
     */
    private class StockPagerAdapter extends PagerAdapter {

        private OnStockClickListener listener;

        /**
         * The last instantiated position, compared against the next one to tell swipe direction.
         */
        private int lastPosition = 1000;

        private final int pageCount;


        private LinearLayout[] pages;

        private View itemViews[][];

        private TextView itemTextViews[][][];

        private Stock stocks[][];

        private Context context;

        private int[] colors;

        public StockPagerAdapter(final Context context, Stock[][] stocks) {
            super();
            this.context = context;
            // Four physical pages let three neighbouring positions map to three distinct views
            // modulo 4, as they must since a view cannot be attached twice. Three is what the
            // pager keeps attached with its default offscreen limit.
            pageCount = 4;
            int []textViewIds = new int[]{R.id.index_layout1, R.id.index_layout2};
            int []itemTextViewsIds = {R.id.index_name, R.id.index_price, R.id.index_delta, R.id.index_rate};
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pages = new LinearLayout[pageCount];
            itemViews = new View[pageCount][textViewIds.length];
            itemTextViews = new TextView[pageCount][textViewIds.length][itemTextViewsIds.length];

            for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                pages[pageIndex] = (LinearLayout) layoutInflater.inflate(R.layout.thirdmarket_index_sbxy_list_layout, null);
                for (int indexInPage = 0; indexInPage < textViewIds.length; ++indexInPage) {
                    itemViews[pageIndex][indexInPage] = pages[pageIndex].findViewById(textViewIds[indexInPage]);
                    final int rowIndex = pageIndex;
                    final int colIndex = indexInPage;
                    itemViews[pageIndex][indexInPage].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // `rowIndex % 2` folds the four physical pages onto the two
                                // logical pages, so physical page 3 reports as page 1.
                                listener.onItemClick(rowIndex%2, colIndex);
                            }
                        }
                    });

                    for(int i = 0; i < itemTextViewsIds.length; ++i){
                        itemTextViews[pageIndex][indexInPage][i] = (TextView) itemViews[pageIndex][indexInPage].findViewById(itemTextViewsIds[i]);
                    }
                }
            }

            this.stocks = stocks;
            this.colors = new int[]{R.color.tableview_listitem_textcolor1, R.color.tableview_listitem_textcolor2
                    , R.color.tableview_listitem_textcolor3};
            refreshPages();
        }

        @Override
        public int getCount() {
            // A practically endless count. The real content repeats every `pageCount` positions.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            int index = getPageIndex(i);
            viewGroup.addView(pages[index], 0);
            if (!autoScrolling) {
                // A lower position than last means the user swiped right. A higher one means a
                // swipe left. Equal positions log nothing.
                if (i < lastPosition) {
                    //右滑动
                    EMLogEvent.w(context,"hq.zs.rightroll");
                } else if (i > lastPosition) {
                    //左滑动
                    EMLogEvent.w(context,"hq.zs.leftroll");
                }
            }
            lastPosition = i;
            return pages[index];
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object o) {
            viewGroup.removeView(pages[getPageIndex(i)]);
        }

        private int getPageIndex(int i) {
            // Negative positions clamp to page 0. For example, position 10001 maps to page 1,
            // which renders codes SZ399005 and SZ399006.
            return (i < 0 ? 0 : i) % pageCount;
        }

        public void refreshPages() {
            for (int i = 0; i < itemTextViews.length; ++i) {
                // Physical pages 0 to 3 map to logical rows 0, 1, 0 and 1.
                int stockIndex = i % stocks.length;
                for (int j = 0; j < itemTextViews[i].length; j++) {

                    if(j == 2 && (i == 1 || i==3)){
                        //更多指数按钮
                        itemTextViews[i][j][1].setText("更多沪深指数");
                        List<SkinViewAttr> viewAttrList = new ArrayList<>();
                        viewAttrList.add(new SkinViewAttr("textColor", R.color.tableview_name_color));
                        addSkinView(itemTextViews[i][j][1], viewAttrList);
                    }else {
                        Stock stock = stocks[stockIndex][j];
                        itemTextViews[i][j][0].setText(stock.getStockName());

                        String priceStr = stock.getCurrentPrice();
                        String delta = stock.getDeltaPrice();
                        String ratio = stock.getDeltaRate();

                        // 颜色处理
                        int arrowResId = 0;
                        int index = 0;
                        // Color and arrow come from the delta text: "0.00" or null gives neutral
                        // with no arrow, any "-" gives index 2 with a down arrow, and anything
                        // else gives index 1 with an up arrow.
                        if(delta!=null) {
                            if (delta != null && (delta.equals("0.00"))) {
                                index = 0;
                            } else if (delta != null && delta.contains("-")) {
                                // 绿色
                                index = 2;
                                arrowResId = R.drawable.arrow_green_down;
                            } else {
                                // 红色
                                index = 1;
                                arrowResId = R.drawable.arrow_red_up;
                            }
                        }

                        // 数值为空、为零或为占位符时按无数据处理
                        boolean priceBoolean = ((priceStr==null)||(priceStr!=null&&priceStr.equals("0.00"))
                                ||(priceStr!=null&&priceStr.equals("—")))? true:false;
                        boolean deltaBoolean = ((delta==null)||(delta!=null&&delta.equals("0.00"))
                                ||(delta!=null&&delta.equals("—")))? true:false;
                        boolean ratioBoolean = ((ratio==null)||(ratio!=null&&ratio.equals("0.00"))
                                ||(ratio!=null&&ratio.equals("—")))? true:false;


                        // The price shows "—" only when both price and delta are missing.
                        itemTextViews[i][j][1].setText((priceBoolean&&deltaBoolean)?"—":priceStr);
                        itemTextViews[i][j][1].setTextColor(SkinManager.getInstance().getColor(colors[index]));
                        itemTextViews[i][j][1].setCompoundDrawablesWithIntrinsicBounds(
                                arrowResId == 0 ? arrowResId : SkinManager.getInstance().getId(arrowResId), 0, 0, 0);
                        // Example: price "12.34", delta "0.00", rate "0.00" shows 12.34 / 0.00 /
                        // 0.00% in neutral color. With price "0.00" as well, the price and delta
                        // both show "—", and the rate also shows "—" because it is missing too.
                        itemTextViews[i][j][2].setText((priceBoolean&&deltaBoolean)?"—":deltaBoolean?"0.00":delta);
                        itemTextViews[i][j][2].setTextColor(SkinManager.getInstance().getColor(colors[index]));
                        itemTextViews[i][j][3].setText((priceBoolean&&ratioBoolean)?"—":ratioBoolean?"0.00%":ratio+"%");
                        itemTextViews[i][j][3].setTextColor(SkinManager.getInstance().getColor(colors[index]));
                       // The listing-count cell hides delta and rate and shows the count with the
                       // "家" suffix when it is non-zero. Otherwise it keeps the price text set
                       // above. It is also shifted down 15.
                       if(stock.getStockName().equals("竞价转让")){
                           itemTextViews[i][j][3].setVisibility(View.GONE);
                           itemTextViews[i][j][2].setVisibility(View.GONE);
                           if(stock.getStockName().equals("竞价转让")){
                               if(marketMarkerCount!=0){
                              itemTextViews[i][j][1].setText(String.valueOf(marketMarkerCount) + "家");
                             }
                         }
                           ThirdMarketUtils.setViewMargins(itemTextViews[i][j][1],0,15,0,0);
                       }else{
                           // Visibility, text and margin are restored explicitly because the same
                           // views are rebound on every refresh and may have been altered for a
                           // different name.
                           itemTextViews[i][j][3].setVisibility(View.VISIBLE);
                           itemTextViews[i][j][2].setVisibility(View.VISIBLE);
                           itemTextViews[i][j][1].setText((priceBoolean&&deltaBoolean)?"—":priceStr);
                           ThirdMarketUtils.setViewMargins(itemTextViews[i][j][1],0,0,0,0);
                       }
                    }
                }


            }
        }

        public void setOnStockClickListener(OnStockClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Receives the logical page and slot of a tapped cell, as folded by the adapter.
     */
    public interface OnStockClickListener {
        void onItemClick(int i, int j);
    }


    /**
     * Callback held in `refreshListener` for the "more" slot branch of the tap handler.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
