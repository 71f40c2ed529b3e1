/*
 * Shows a pageable strip of market index tiles above a child ranking list, with pull-to-refresh.
 * When the fragment is active and visible, setActive sends two HTTP count requests and one socket
 * quote request for three index codes; the count replies come back as SBData events matched by
 * request id. Results are written into the shared two-by-three stockGroups grid and the two count
 * fields, and a message to a main-looper handler makes IndexPagerAdapter redraw every page. The
 * adapter cycles four page views over the grid's two rows across an almost endless position range.
 * A tile tap opens the stock detail screen with the neighbouring indices, and the arrow button
 * advances one page.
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

import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.lifecycle.ActivityBinder;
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
import com.elveza.android.thirdmarket.fragment.stocktable.quotelist.SBZSRankingListFragment;
import com.elveza.android.thirdmarket.net.ThirdmarketNetApi;
import com.elveza.android.ui.ScrollSpeedHelper;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.log.Logger;
import com.elveza.config.url.BlockUrlConfig;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import skin.lib.SkinManager;
import skin.lib.SkinTheme;
import skin.lib.SkinViewAttr;

/**
 * 三板指数页
 */
public class QuoteSBZSFragment extends QuoteTabBaseFragment {
    /**
     * Creates the fragment with an empty arguments bundle; onCreate reads no values from it.
     */
    public static QuoteSBZSFragment newInstance() {
        QuoteSBZSFragment fragment = new QuoteSBZSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives a tile tap as its row in stockGroups (0 or 1) and its column (0 to 2), already
     * folded from the pager page by the adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(int row, int column);
    }

    /**
     * Invoked from the item click handler when the tile at row 1, column 2 is tapped.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Child list placed in ll_tableview_container. It is found again by its tag when the child
     * manager already holds it, and its active state follows this fragment's through
     * setRankingActive.
     */
    private Fragment rankingFragment;// 做市转让、三板做市商排名

    /**
     * Two rows by three columns, matching the adapter's page row and item column. updateStocks
     * mutates it in place, and the same array is held as displayStocks and by the adapter, so
     * those changes are what clicks read and refreshViews draws.
     */
    private Stock[][] stockGroups;

    private ViewPager pager;
    private IndexPagerAdapter adapter;
    /**
     * Grid that clicks read; it is reassigned from each update message, which always carries
     * stockGroups.
     */
    private Stock[][] displayStocks;
    /**
     * Id of the latest statistic request; onEvent handles a reply for the 做市转让 count only when it
     * carries this id.
     */
    private int zsRequestId;
    /**
     * Id of the latest maker request; onEvent stores a reply into countValue only when it carries
     * this id.
     */
    private int countRequestId;
    /**
     * True while the arrow button drives a page change, so instantiateItem skips the
     * swipe-direction log events.
     */
    private boolean autoScrolling = false;

    private EMPtrLayout ptrLayout;
    private OnRefreshListener refreshListener;

    /**
     * Shown on the 做市转让 tile with the suffix 家. A value of 0, whether initial or from a failed
     * parse, leaves that tile showing the text refreshViews set from its price fields.
     */
    private int zsCount = 0;
    /**
     * Shown on the 做市商 tile with the suffix 家, under the same zero rule as zsCount.
     */
    private int countValue = 0;

    private DataBundle[][] zsRequests;
    /**
     * Bound to the main looper, so the redraw runs on the UI thread whichever thread sends the
     * message; both onEvent and updateStocks send stockGroups here.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            displayStocks = (Stock[][]) msg.obj;
            adapter.refreshViews();
        }
    };

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment; any message advances the pager by one page.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int position = pager.getCurrentItem();
            // Smooth-scrolls one page forward; the modulo keeps the target under getCount, e.g.
            // from Integer.MAX_VALUE - 1 the increment gives Integer.MAX_VALUE, which wraps to 0.
            pager.setCurrentItem((++position) % Integer.MAX_VALUE, true);
            // Cleared once setCurrentItem returns, so swipe logging resumes for later page
            // changes.
            autoScrolling = false;
        }
    };

    // 颜色
    private int[] textColors = new int[]{R.color.tableview_listitem_textcolor1,
            R.color.tableview_listitem_textcolor2, R.color.tableview_listitem_textcolor3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so onEvent receives SBData replies until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Responses are matched to the latest request ids, so replies to older requests are ignored; a
     * non-zero code leaves the previous counts untouched. The new counts are shown at once.
     */
    public void onEvent(SBData sbData) {
        if (sbData.code == 0) {
            String result = (String) sbData.data;
            if (sbData.requestId == zsRequestId) {
                //请求做市转让
                try {
                    // Reads dataset[0].data[0].ZSCOUNT[0]. Unparseable text, a missing level (null
                    // then NullPointerException) or a non-Integer value (ClassCastException on the
                    // cast) all land in the catch below.
                    JSONObject json = new JSONObject(result);
                    JSONArray dataSet = json.optJSONArray("dataset");
                    JSONObject dataObj0 = dataSet.optJSONObject(0);
                    JSONArray data = dataObj0.optJSONArray("data");
                    JSONObject obj1 = data.optJSONObject(0);
                    JSONArray zscount = obj1.optJSONArray("ZSCOUNT");
                    zsCount = (int) zscount.get(0);
                } catch (Exception e) {
                    // A parse failure resets the count to 0, which refreshViews treats as no count
                    // to show.
                    zsCount = 0;
                }
            } else if (sbData.requestId == countRequestId) {
                try {
                    // Same path as above, but reading the COUNT array.
                    JSONObject json = new JSONObject(result);
                    JSONArray dataSet = json.optJSONArray("dataset");
                    JSONObject dataObj0 = dataSet.optJSONObject(0);
                    JSONArray data = dataObj0.optJSONArray("data");
                    JSONObject obj1 = data.optJSONObject(0);
                    JSONArray COUNT = obj1.optJSONArray("COUNT");
                    countValue = (int) COUNT.get(0);
                } catch (Exception e) {
                    countValue = 0;
                }
            } else {
                // Replies carrying neither id return here without a redraw.
                return;
            }
            // Both matched branches fall through to one redraw of the shared grid.
            Message msg = updateHandler.obtainMessage();
            msg.obj = stockGroups;
            updateHandler.sendMessage(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.thirdmarket_fragment_quote_sb_home_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every setup step that calls getView runs from here, once the view exists.
        initViewPager();
    }

    private void initStocks() {
        // Empty codes mark the two count tiles and the row 1, column 2 slot; the click handler
        // refuses to open detail for an empty code, and the adapter draws that last slot as a
        // refresh tile.
        String[][] stockGroupNums = {{"SZ899002", "", ""},
                {"SZ399005", "SZ399006", ""}};
        String[][] stockNames = {{"三板做市", "做市转让", "做市商"},
                {"中小板", "创业板", ""}};
        zsRequests = new DataBundle[stockGroupNums.length][];
        // Same two-by-three shape as the code table. Each tile starts at 0.00 for price, change
        // and rate, which refreshViews shows as a dash because both price and change count as
        // unset.
        stockGroups = new Stock[2][3];
        DataBundle request;
        for (int i = 0; i < stockGroupNums.length; i++) {
            // Each bundle mirrors its tile's code and name, with zero price, change and rate and 2
            // decimal places.
            zsRequests[i] = new DataBundle[stockGroupNums[i].length];
            for (int j = 0; j < stockGroupNums[i].length; j++) {
                stockGroups[i][j] = new Stock(stockGroupNums[i][j], stockNames[i][j], "0.00", "0.00", "0.00", 0);
                request = new DataBundle();
                zsRequests[i][j] = request;
                zsRequests[i][j].put(StockListRequest.STOCK_CODE, stockGroupNums[i][j]);
                zsRequests[i][j].put(StockListRequest.STOCK_NAME, stockNames[i][j]);
                zsRequests[i][j].put(StockListRequest.CURRENT_PRICE, 0);//最新价
                zsRequests[i][j].put(StockListRequest.DELTA_PRICE, 0);//涨跌
                zsRequests[i][j].put(StockListRequest.DELTA_RATE, 0);//涨跌幅
                zsRequests[i][j].put(StockListRequest.DECIMAL_PLACES, (short) 2);//小数位数
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on resume only when this tab is already active and visible to the user.
        if (isActive() && getUserVisibleHint()) {
            setActive(true);
        }
    }

    private void requestZsCount() {
        StringBuffer sb = new StringBuffer();
        // Base block URL plus the statistic path; the returned id replaces the previous one, so
        // onEvent matches only this reply.
        sb.append(BlockUrlConfig.blockUrl.get()).append("EM_NTS_STATISTIC");
        zsRequestId = ThirdmarketNetApi.getInstance().getZuoshiZhuanRang(sb.toString()).requestId;
    }

    private void requestCount() {
        StringBuffer sb = new StringBuffer();
        // Same base URL with the maker path and fixed query; the id is kept for matching in
        // onEvent.
        sb.append(BlockUrlConfig.blockUrl.get()).append("EM_NTSAPP_MAKER/makerCode=,stat=1");
        countRequestId = ThirdmarketNetApi.getInstance().getZuoshiZhuanRang(sb.toString()).requestId;
    }

    /**
     * 是否可见
     */
    @Override
    public void setActive(boolean active) {
        // The state goes to the ranking child first. The three requests and exposure tracking
        // start only when activating while this fragment is visible, so deactivating sends
        // nothing.
        super.setActive(active);
        setRankingActive(active);
        if (active && isVisible()) {
            requestZsCount();
            requestCount();
            requestIndexData();
            ExposureTracker.getInstance().startTracking(getView());
        }
    }

    @Override
    public void reSkin(SkinTheme newTheme) {
        super.reSkin(newTheme);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the exposure tracking that setActive starts.
        ExposureTracker.getInstance().stopTracking(getView());
    }

    private void initPtrLayout() {
        // getView is non-null here because initViewPager returns early when it is null.
        ptrLayout = (EMPtrLayout) getView().findViewById(R.id.ptr_frame_layout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPullRefreshEnabled(true);
        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reissues all three requests; the spinner is closed in updateStocks, which
                // runs after a successful index response with a non-empty list, or when the index
                // request fails.
                setActive(true);
            }
        });
    }

    private void initRankingFragment() {
        // Reuse a child already registered under this tag, so the container never gets a second
        // list.
        rankingFragment = getChildFragmentManager().findFragmentByTag("SBZSRankingListFragment");
        if (rankingFragment == null) {
            // Built for stock type T38, sorted descending on the rate field, and set inactive
            // before it is added; setRankingActive turns it on once it is visible.
            rankingFragment = SBZSRankingListFragment.newInstance4(StockType.T38_ZUOSHIZHUANRANG, HeaderCell.SortType.DESC, StockListRequest.DELTA_RATE);
            ((Activatable) rankingFragment).setActive(false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.ll_tableview_container, rankingFragment, "SBZSRankingListFragment");
            transaction.commit();
            getChildFragmentManager().executePendingTransactions(); //立即执行transaction
        }
    }

    public void setRankingActive(boolean active) {
        // Only a visible child that implements Activatable is switched; otherwise the call is
        // ignored and the child keeps its state.
        if (rankingFragment != null && rankingFragment.isVisible() && rankingFragment instanceof Activatable) {
            ((Activatable) rankingFragment).setActive(active);
        }
    }

    /**
     * Order matters: initStocks must run before the adapter is built, because the adapter
     * constructor calls refreshViews, which reads every tile of the grid.
     */
    private void initViewPager() {
        if (getView() == null) {
            return;
        }
        initPtrLayout();
        initStocks();
        initRankingFragment();
        pager = (ViewPager) getView().findViewById(R.id.quote_hsindex_viewpager);
        // Shares the array, not a copy, so updateStocks changes reach both clicks and drawing.
        displayStocks = stockGroups;
        adapter = new IndexPagerAdapter(getActivity(), displayStocks);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int row, int column) {
                if (row == 1 && column == 2) {
                    // 点击刷新按钮
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {

                    // Tiles with no code, which includes both count tiles, or with a dash as name
                    // return here without logging.
                    Stock stock = displayStocks[row][column];
                    // 如果没有对应的代码, 则不能打开K线页面
                    if (stock == null || stock.getStockNum() == null
                            || stock.getStockNum().equals("") || stock.getStockName() == null
                            || stock.getStockName().equals("—")) {
                        return;
                    }
                    // The near-stock list holds the three index tiles in the order [0][0], [1][0],
                    // [1][1]: the loops cover only columns 0 and 1 and skip [0][1], so no
                    // empty-code tile is added.
                    NearStockManager stockManager = NearStockManager.newInstance();
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 2; j++) {
                            if (i == 0 && (j == 1 || j == 2)) {
                                continue;
                            }
                            Stock s = displayStocks[i][j];
                            stockManager.add(s.getStockNum(), s.getStockName(), s.getCurrentPrice(), s.getDeltaPrice(), s.getDeltaRate(), s.getPriceColor());
                        }
                    }
                    // Maps the tapped tile to its place in that list: row 0 column 0 gives 0, row
                    // 1 column 0 gives 1, row 1 column 1 gives 2.
                    stockManager.setCurrentPosition(row == 0 ? column : column + 1);
                    if (stock != null && stock.getStockNum() != null && !stock.getStockNum().equals("")) {
                        // Opens the detail activity by class name, passing the tapped stock and
                        // the neighbour list as serializable extras.
                        Intent intent = new Intent();
                        intent.setClassName(getActivity().getApplicationContext(), "com.elveza.android.activity.StockActivity");
                        Bundle b = new Bundle();
                        b.putSerializable("stock", stock);
                        b.putSerializable("KEY_NEAR_STOCK_MANAGER", stockManager);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
                // Reached for the refresh tile and for opened tiles; the early return above skips
                // it.
                logItemClick(row, column);
            }
        });

        ScrollSpeedHelper.setScrollDuration(getActivity().getApplicationContext(), ViewPager.class, pager, 500);
        // The pager is then moved to position 10000, far from zero so the user can page backwards
        // too; 10000 % 4 is 0, so it opens on view 0 showing row 0.
        pager.setAdapter(adapter);

        // 假设有无数页
        pager.setCurrentItem(10000, true);
        // Each tap drops any pending advance before queueing one, so a tap that comes before the
        // previous one is handled does not add a second page move.
        ImageView nextPage = (ImageView) getView().findViewById(R.id.quote_hsindex_next_group);
        nextPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EMLogEvent.log(getActivity().getApplicationContext(), "hq.zs.jiantou");
                autoScrolling = true;
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessage(0);
            }
        });
    }

    private void logItemClick(int row, int column) {
        // INDEX_CLICK_EVENTS is indexed by the same row and column that the tap reported.
        EMLogEvent.log(getActivity().getApplicationContext(), ActionEvent.INDEX_CLICK_EVENTS[row][column]);
    }

    /**
     * Asks the socket list request for exactly the three index codes, returning code, name, price,
     * rate and change; REQUEST_COUNT follows the code array length, here 3.
     */
    private void requestIndexData() {
        String[] stockCodeArray = new String[]{"SZ899002", "SZ399005", "SZ399006"};
        DataBundle params = new DataBundle();
        params.put(StockListRequest.REQUEST_TYPE, 0);
        params.put(StockListRequest.REQUEST_SUB_TYPE, 0);
        params.put(StockListRequest.STOCK_TYPE, StockType.T0_ZI_XUAN);
        params.put(StockListRequest.SORT_FIELD, (short) 0);
        params.put(StockListRequest.SORT_TYPE, SortType.DESC);
        params.put(StockListRequest.START_INDEX, (short) 0);
        params.put(StockListRequest.REQUEST_COUNT, (short) stockCodeArray.length);
        params.put(StockListRequest.RETURN_FIELDS, new SocketField[]{
                StockListRequest.STOCK_CODE,
                StockListRequest.STOCK_NAME,
                StockListRequest.CURRENT_PRICE,
                StockListRequest.DELTA_RATE,
                StockListRequest.DELTA_PRICE
        });
        params.put(StockListRequest.STOCK_CODES, stockCodeArray);

        SocketJobBuilder.create(new StockListRequest(), "QuoteSBZSFragment_P5068_1")
                .withParams(params)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job j) {
                        // A null response skips both the tile update and the cache write.
                        DataBundle result = j.getResponseData();
                        if (result != null) {
                            List<DataBundle> list = result.get(StockListRequest.STOCK_LIST);
                            updateStocks(list);
                            // The index list from the same response is also saved to
                            // HsStockIndexCache.
                            StockListCache.HsStockIndexCache.save(result.get(ResponseFieldKeys.INDEX_LIST));
                        }
                    }
                }).onFail(new JobCallback() {
            @Override
            public void run(Job j) {
                Logger.e("QuoteSBZSFragment", "request indexData onFail 5068.");
                // Closes the pull spinner on failure; posting runs the close on the layout's
                // thread, and the check skips it when the refresh is already complete.
                if (ptrLayout != null) {
                    ptrLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ptrLayout.isRefreshCompleted()) {
                                ptrLayout.refreshComplete();
                            }
                        }
                    });
                }
            }
        }).build().bindTo(this).withLifecycle(new ActivityBinder(this)).withOption(JobOptions.DEFAULT_OPTION).toJob().start();
    }

    public void updateStocks(List<DataBundle> infos) {
        // A null or empty list returns before the spinner is closed and before any redraw.
        if (infos == null || infos.size() == 0) {
            return;
        }
        // Each returned row is matched by code against the grid; the first tile with that code is
        // updated, and the flag then breaks both loops.
        for (int k = 0; k < infos.size(); k++) {
            DataBundle result = infos.get(k);
            boolean success = false;
            for (int i = 0; i < stockGroups.length; i++) {
                for (int j = 0; j < stockGroups[i].length; j++) {
                    if (stockGroups[i][j].getStockNum().equals(result.get(StockListRequest.STOCK_CODE))) {
                        // 更新名称
                        stockGroups[i][j].setStockName(result.get(StockListRequest.STOCK_NAME));
                        // A raw zero becomes 0.00; any other value goes through
                        // DataDefaults.formatDecimal with 2 and 2.
                        stockGroups[i][j].setCurrentPrice(result.get(StockListRequest.CURRENT_PRICE)==0?"0.00":DataDefaults.formatDecimal(result.get(StockListRequest.CURRENT_PRICE),2, 2));
                        stockGroups[i][j].setDeltaPrice(result.get(StockListRequest.DELTA_PRICE)==0?"0.00":DataDefaults.formatDecimal(result.get(StockListRequest.DELTA_PRICE),2, 2));
                        stockGroups[i][j].setDeltaRate((result.get(StockListRequest.DELTA_RATE)) ==0?"0.00":DataDefaults.formatDecimal(result.get(StockListRequest.DELTA_RATE),2, 2));
                        Log.i("QuoteSBZSFragment", "color--------------->"+result.get(StockListRequest.STOCK_NAME)+"-----"+(((result.get(StockListRequest.DELTA_RATE)) == 0) ? 0 : ((result.get(StockListRequest.DELTA_RATE)) > 0) ? 1 : 2));
                        // The colour index comes from the raw rate: 0 when flat, 1 above zero, 2
                        // below, e.g. a rate of -35 picks textColors[2]. refreshViews picks its
                        // own colour from the change text, so this value is read only when a tap
                        // builds the near-stock list.
                        stockGroups[i][j].setPriceColor(textColors[((result.get(StockListRequest.DELTA_RATE)) == 0) ? 0 : ((result.get(StockListRequest.DELTA_RATE)) > 0) ? 1 : 2]);
                        success = true;
                        break;
                    }
                }
                // 如果指数的代码已经匹配, 则直接跳出
                if (success) {
                    break;
                }
            }
        }
        // Closes the pull spinner after a successful update, with the same thread and completion
        // rule as the failure path.
        if (ptrLayout != null) {
            ptrLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!ptrLayout.isRefreshCompleted()) {
                        ptrLayout.refreshComplete();
                    }
                }
            });
        }
        // 通知页面刷新
        Message msg = new Message();
        // A new Message carrying the same grid; the handler redraws all pages on the main thread.
        msg.obj = stockGroups;
        updateHandler.sendMessage(msg);
    }

    /**
     * Pages the tile grid over an almost endless range of positions, reusing a fixed set of
     * inflated page views and folding each tap back to a grid row and column.
     */
    private class IndexPagerAdapter extends PagerAdapter {

        /**
         * Four views although only two rows exist, so the current page and one neighbour on each
         * side, which ViewPager keeps by default, map to different views. Pages 0 and 2 show row
         * 0, and pages 1 and 3 show row 1.
         */
        private final int pageCount;
        private Stock[][] stocks;
        private LinearLayout[] pageViews;
        private View[][] itemViews;
        /**
         * Indexed [page][column][field], where field 0 is name, 1 price, 2 change and 3 rate,
         * following textViewIds.
         */
        private TextView[][][] textViews;
        private Context context;
        private OnItemClickListener clickListener;
        private int[] colors;
        /**
         * Position of the previously instantiated page, compared in instantiateItem to choose the
         * swipe log event.
         */
        private int lastPosition = 1000;

        public IndexPagerAdapter(Context context, Stock[][] stocks) {
            super();
            LayoutInflater flater;
            this.context = context;
            pageCount = 4;
            int[] ids = {R.id.index_layout1, R.id.index_layout2, R.id.index_layout3};
            int[] textViewIds = {R.id.index_name, R.id.index_price, R.id.index_delta, R.id.index_rate};
            flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pageViews = new LinearLayout[pageCount];
            itemViews = new View[pageCount][ids.length];
            textViews = new TextView[pageCount][ids.length][textViewIds.length];
            for (int k = 0; k < pageCount; k++) {
                // Inflated without a parent; instantiateItem and destroyItem attach and detach
                // these same instances.
                pageViews[k] = (LinearLayout) flater.inflate(R.layout.index_list_layout, null);
                for (int i = 0; i < ids.length; i++) {
                    itemViews[k][i] = pageViews[k].findViewById(ids[i]);
                    final int rowIndex = k;
                    final int colIndex = i;
                    itemViews[k][i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                // Page k reports row k % 2, e.g. page 3, column 2 becomes row 1,
                                // column 2, the refresh tile.
                                clickListener.onItemClick(rowIndex % 2, colIndex);
                            }
                        }
                    });
                    for (int j = 0; j < textViewIds.length; j++) {
                        textViews[k][i][j] = (TextView) itemViews[k][i].findViewById(textViewIds[j]);
                    }
                }
            }
            this.stocks = stocks;
            colors = new int[]{R.color.tableview_listitem_textcolor1,
                    R.color.tableview_listitem_textcolor2,
                    R.color.tableview_listitem_textcolor3};
            // Fills every view once from the starting grid.
            refreshViews();
        }


        @Override
        public int getCount() {
            // An almost endless count; toPageIndex folds any position onto the four views.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = toPageIndex(position);
            // Adds the cached view for this position; adjacent positions map to different
            // instances, so a view is not added to the container twice.
            container.addView(pageViews[index], 0);
            // Only user-driven page creation is logged: a lower position than the last logs
            // rightroll, a higher one leftroll.
            if (autoScrolling == false) {
                if (position < lastPosition) {
                    EMLogEvent.log(context, "hq.zs.rightroll");
                } else if (position > lastPosition) {
                    EMLogEvent.log(context, "hq.zs.leftroll");
                }
            }
            lastPosition = position;
            return pageViews[index];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the instance for that position, e.g. position 10005 removes view 1.
            container.removeView(pageViews[toPageIndex(position)]);
        }

        private int toPageIndex(int position) {
            // Negative positions are clamped to view 0; otherwise the result is the position
            // modulo 4, e.g. 10001 gives view 1.
            if (position < 0) {
                position = 0;
            }
            return position % pageCount;
        }

        public void refreshViews() {
            // Redraws all four pages from stocks, with page i reading row i % 2.
            for (int i = 0; i < textViews.length; i++) {
                int pageIndex = i % stocks.length;
                for (int j = 0; j < textViews[i].length; j++) {
                    // Column 2 on the row-1 pages is the refresh slot: only its price view is
                    // cleared and given the skinned name colour, and no stock is read.
                    if ((j == 2) && ((i == 1) || (i == 3))) {
                        textViews[i][j][1].setText("");
                        List<SkinViewAttr> attrs = new ArrayList<>();
                        attrs.add(new SkinViewAttr("textColor", R.color.tableview_name_color));
                        addSkinView(textViews[i][j][1], attrs);
                        continue;
                    }
                    Stock stock = stocks[pageIndex][j];
                    textViews[i][j][0].setText(stock.getStockName());
                    String price = stock.getCurrentPrice();
                    String deltaPrice = stock.getDeltaPrice();
                    String deltaRate = stock.getDeltaRate();

                    int resId = 0;
                    int color = 0;
                    // 设置颜色
                    if (deltaPrice == null || deltaPrice.equals("0.00")) {
                        color = 0;
                    } else if (deltaPrice != null && deltaPrice.contains("-")) {
                        color = 2;
                        resId = R.drawable.arrow_green_down;
                    } else {
                        color = 1;
                        resId = R.drawable.arrow_red_up;
                    }
                    // A value counts as unset when it is null, 0.00 or a dash. Price shows a dash
                    // only when price and change are both unset, e.g. price 0.00 with change 1.20
                    // still shows 0.00 and 1.20.
                    boolean isNoUpdate = (price != null && !price.equals("0.00") && !price.equals("—")) ? false : true;
                    boolean isNoUpdate1 = (deltaPrice != null && !deltaPrice.equals("0.00") && !deltaPrice.equals("—")) ? false : true;
                    boolean isNoUpdate2 = (deltaRate != null && !deltaRate.equals("0.00") && !deltaRate.equals("—")) ? false : true;
                    textViews[i][j][1].setText((isNoUpdate && isNoUpdate1) ? "—" : price);
                    textViews[i][j][1].setTextColor(SkinManager.getInstance().getColor(colors[color]));
                    // The arrow resource is looked up through SkinManager.getId; a resource of 0
                    // clears the left drawable.
                    textViews[i][j][1].setCompoundDrawablesWithIntrinsicBounds(resId==0?resId:SkinManager.getInstance().getId(resId), 0, 0, 0);
                    textViews[i][j][2].setText((isNoUpdate && isNoUpdate1) ? "—" : isNoUpdate1 ? "0.00" : deltaPrice);
                    textViews[i][j][2].setTextColor(SkinManager.getInstance().getColor(colors[color]));
                    // The rate shows a dash only when price and rate are both unset; otherwise an
                    // unset rate reads 0.00%, and e.g. a rate of 1.50 reads 1.50%.
                    textViews[i][j][3].setText((isNoUpdate && isNoUpdate2) ? "—" : isNoUpdate2 ? "0.00%" : deltaRate + "%");
                    textViews[i][j][3].setTextColor(SkinManager.getInstance().getColor(colors[color]));

                    // Count tiles are picked by name, not code: change and rate are hidden, and
                    // the price view shows the count with 家 when it is non-zero, or else keeps the
                    // text set above. Either way it gets a top margin of 15.
                    if (stock.getStockName().equals("做市转让") || stock.getStockName().equals("做市商")) {
                        textViews[i][j][3].setVisibility(View.GONE);
                        textViews[i][j][2].setVisibility(View.GONE);
                        if (stock.getStockName().equals("做市转让")) {
                            if (zsCount != 0) {
                                textViews[i][j][1].setText(zsCount + "家");
                            }
                        } else {
                            if (countValue != 0) {
                                textViews[i][j][1].setText(countValue + "家");
                            }
                        }
                        ThirdMarketUtils.setViewMargins(textViews[i][j][1], 0, 15, 0, 0);
                    } else {
                        // Every other tile gets its change and rate views back, with zero margins
                        // on the price view.
                        textViews[i][j][3].setVisibility(View.VISIBLE);
                        textViews[i][j][2].setVisibility(View.VISIBLE);
                        textViews[i][j][1].setText((isNoUpdate && isNoUpdate1) ? "—" : price);
                        ThirdMarketUtils.setViewMargins(textViews[i][j][1], 0, 0, 0, 0);
                    }
                }
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            // Set once from initViewPager; a null listener makes taps do nothing.
            this.clickListener = listener;
        }
    }

}
