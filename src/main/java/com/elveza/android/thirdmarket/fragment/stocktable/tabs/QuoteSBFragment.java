/*
 * Shows a quote tab with a swipeable pager of six index blocks in two groups of three, a
 * pull-to-refresh frame and a child ranking list fragment below it. Once the activity is created,
 * the code builds a two-by-three grid of index bundles, wires the pager, refresh frame and click
 * handlers around that grid, and adds the ranking fragment. Becoming active, resuming while
 * active, or pulling to refresh sends one socket request for all six codes. On success, prices are
 * copied into the grid by code, each block's display keys are rebuilt and the adapter is notified
 * on the main looper. Tapping a block builds a navigation list from the whole grid and starts the
 * stock activity named by a class string.
 */
package com.elveza.android.thirdmarket.fragment.stocktable.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elveza.android.berlin.AppSession;
import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.exposure.ExposureTracker;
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
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.adapter.IndexViewPagerAdapter;
import com.elveza.android.stocktable.cache.StockListCache;
import com.elveza.android.stocktable.ui.fragment.quote.Activatable;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.stocktable.ui.view.IndexBlockView;
import com.elveza.android.thirdmarket.fragment.stocktable.quotelist.SBRankingListFragment;
import com.elveza.android.ui.ScrollSpeedHelper;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.device.DimenUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

import skin.lib.SkinTheme;

public class QuoteSBFragment extends QuoteTabBaseFragment {
    /** log标签 */
    private static final String                LOG_TAG                        = "QuoteSBFragment";

    /**
     * Pager showing one group of index blocks per page; it starts at a large position and moves
     * forward one page for each tap on the next-group icon.
     */
    private ViewPager                          viewPager;

    /**
     * Grid of index bundles: the row is the pager group and the column is the block within it,
     * created as two rows of three; updateIndexData changes these bundles in place and then
     * notifies the adapter.
     */
    private DataBundle[][]                     indexData;

    /**
     * Created in setupViewPager; it must exist before refreshHandler handles a message, because
     * handleMessage calls it directly.
     */
    private IndexViewPagerAdapter              adapter;
    /**
     * Pull-to-refresh frame; its spinner is stopped by updateIndexData or by the request's failure
     * callback, each posting to the frame.
     */
    private EMPtrLayout                        ptrLayout;
    /**
     * Child ranking list, found by tag or created in addRankingFragment; setChildActive forwards
     * activation to it.
     */
    private Fragment rankingFragment;

    /**
     * 是否处于待自动滚动的状态
     */
    private boolean pendingAutoScroll = false;

    /**
     * The arguments bundle is empty, and onCreate takes no values from it.
     */
    public static QuoteSBFragment newInstance() {
        QuoteSBFragment fragment = new QuoteSBFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

    }

    /**
     * 刷新指数
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so any message, whatever its what value or sending thread,
        // notifies the adapter on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 单击下一组滚动的Handler
     */
    private Handler scrollHandler = new Handler() {
        // Built with the no-argument constructor, so messages run on the looper of the thread that
        // constructed the fragment; the icon's click listener sends one message per tap.
        @Override
        public void handleMessage(Message msg) {
            int item = viewPager.getCurrentItem();
            // Moves one page forward with animation. The modulo only matters at the top, where
            // position Integer.MAX_VALUE - 1 wraps to 0. From the start position 200000000, one
            // tap gives 200000001.
            viewPager.setCurrentItem((item + 1) % Integer.MAX_VALUE, true);
            // Cleared once the scroll is issued; the click listener sets it right after sending,
            // so it stays true while the message waits in the queue.
            pendingAutoScroll = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.thirdmarket_fragment_quote_sb_home_layout, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViewPager needs the inflated view, which exists by this callback, and builds from
        // the arrays that initIndexData fills, so this order is required.
        initIndexData();
        setupViewPager();
    }

    /**
     * Second grid with the same shape as indexData, holding empty codes, zero values and leader
     * fields, and formatted in placeholder mode.
     */
    private DataBundle[][] placeholderData;

    /**
     * 初始化指数数据
     */
    private void initIndexData() {
        // 设置指数的标准码和名称
        final String[][] BANKUAI_CODE = { { "SZ899002", "SZ899001", "SZ399006" }, { "SH000001", "SZ399001", "SZ399005" } };
        // Names run parallel to the codes above by row and column. Both tables must keep the same
        // shape, because the loops below index them together and updateIndexData, requestIndexData
        // and ActionEvent.SB_INDEX_CLICK all assume two rows of three.
        final String[][] BANKUAI_NAME = { { "三板做市", "三板成指", "创业板" }, { "上证指数", "深成指数", "中小板指" } };

        // Rows are sized from the code table, so indexData and placeholderData always share one
        // shape.
        indexData = new DataBundle[BANKUAI_CODE.length][];
        placeholderData = new DataBundle[BANKUAI_CODE.length][];
        for (int i = 0; i < BANKUAI_CODE.length; ++i) {
            indexData[i] = new DataBundle[BANKUAI_CODE[i].length];
            placeholderData[i] = new DataBundle[BANKUAI_CODE[i].length];
            for (int j = 0; j < BANKUAI_CODE[i].length; ++j) {
                indexData[i][j] = new DataBundle();
                indexData[i][j].put(StockListRequest.CODE, BANKUAI_CODE[i][j]);
                indexData[i][j].put(StockListRequest.NAME, BANKUAI_NAME[i][j]);

                // A zero price makes formatIndexItem treat the index as not open, so all three
                // value lines start empty until a quote arrives. DECIMAL is stored as a short
                // because buildStockManager and formatIndexItem read it as one.
                indexData[i][j].put(StockListRequest.PRICE, 0);
                indexData[i][j].put(StockListRequest.CHANGE, 0);
                indexData[i][j].put(StockListRequest.CHANGE_RATE, 0);
                indexData[i][j].put(StockListRequest.DECIMAL, (short)2);

                // The code is non-empty and stored under StockListRequest.CODE, so this takes the
                // three-line, non-SH, normal-mode path and sets the arrow resource to 0 because
                // CHANGE is 0.
                formatIndexItem(indexData[i][j], false);

                // 占位数据也初始化
                placeholderData[i][j] = new DataBundle();
                placeholderData[i][j].put(StockListRequest.CODE, DataDefaults.EMPTY);
                placeholderData[i][j].put(StockListRequest.NAME, DataDefaults.EMPTY);
                placeholderData[i][j].put(StockListRequest.PRICE, 0);
                placeholderData[i][j].put(StockListRequest.CHANGE, 0);
                placeholderData[i][j].put(StockListRequest.CHANGE_RATE, 0);
                placeholderData[i][j].put(StockListRequest.LEADER_NAME, DataDefaults.EMPTY);
                placeholderData[i][j].put(StockListRequest.LEADER_CODE, "");
                placeholderData[i][j].put(StockListRequest.LEADER_CHANGE_RATE, 0);
                placeholderData[i][j].put(StockListRequest.DECIMAL, (short)2);

                formatIndexItem(placeholderData[i][j], true);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-runs activation only when the base state is active and this is the visible page,
        // which fetches the indices again and restarts exposure tracking.
        if(isActive() && getUserVisibleHint()) {
            setActive(true);
        }
    }
    
    
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startTracking in setActive; deactivating does not stop tracking here, only
        // onStop does.
        ExposureTracker.getInstance().stopTracking(getView());
    }
    
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // The child is told first, for both true and false, before any index request.
        setChildActive(active);
        // isVisible() is false before the view is attached or while hidden, so activation in that
        // state reaches only the base class and the child; onResume tries again later.
        if(active && isVisible()) {
        	requestIndexData();
            ExposureTracker.getInstance().startTracking(getView());
        }
    }

    public void setChildActive(boolean active) {
        // Skipped while the child is missing, not visible or not Activatable, so activation that
        // happens before addRankingFragment has run never reaches it.
        if (rankingFragment != null && rankingFragment.isVisible() && rankingFragment instanceof Activatable) {
            ((Activatable) rankingFragment).setActive(active);
        }
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
    }

    private void addRankingFragment() {
        // The tag lookup reuses a ranking fragment the child manager already holds, such as one
        // restored with saved state, instead of adding a second copy to the same container.
        rankingFragment = getChildFragmentManager().findFragmentByTag("SBRankingListFragment");
        if (rankingFragment == null) {
            // New list for the given stock type, sorted in descending order by change rate.
            rankingFragment = SBRankingListFragment.newInstance(StockType.T33_SAN_BAN,
                    HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
            ((Activatable) rankingFragment).setActive(false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.ll_tableview_container, rankingFragment, "SBRankingListFragment");
            transaction.commit();
            // Applies the add right away, so rankingFragment is attached when this method returns
            // rather than after a later main-thread pass.
            getChildFragmentManager().executePendingTransactions();
        }

    }

    /**
     * 设置指数的数据和控制
     */
    private void setupViewPager() {
        // Without a view nothing is wired, and viewPager, adapter and ptrLayout stay null.
        if (getView() != null) {
            setupPtrLayout();
            // Rebuilds both grids with fresh bundles just before the adapter is created, so the
            // adapter, the click handler and updateIndexData are all given this indexData
            // instance.
            initIndexData();
            addRankingFragment();
            viewPager = (ViewPager) getView().findViewById(R.id.quote_hsindex_viewpager);
            ScrollSpeedHelper.setScrollDuration(getActivity(), ViewPager.class, viewPager, 500);
            adapter = new IndexViewPagerAdapter(getContext(), indexData, true);
            viewPager.setAdapter(adapter);
            adapter.setOnItemClickListener(new IndexViewPagerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int i, int j) {// 响应click 事件
                    // i is the group row and j the column inside it; any exception, including a
                    // null manager from buildStockManager, is caught and logged rather than passed
                    // on.
                    try {
                        NearStockManager stockManager = buildStockManager(indexData);
                        // Flattens the tap to a row-major index: with three blocks per row, (1, 2)
                        // gives 3*1+2 = 5. This matches the order in which buildStockManager adds
                        // bundles, as long as none is skipped.
                        stockManager.setCurrentPosition(indexData[i].length * i + j);
                        stockManager.getPreviousStock();
                        Stock stock = stockManager.getNextStock();
                        openStockActivity(stockManager, stock);
                        // The event table is indexed with the same row and column as the tapped
                        // block.
                        EMLogEvent.w(getActivity(), ActionEvent.SB_INDEX_CLICK[i][j]);
                    } catch (Exception ex) {
                        Logger.e(LOG_TAG,"exception indexViewPager itemClick:" + ex.getMessage());
                        ex.printStackTrace();
                    }

                }
            });

            // Starts at 100000000 * 2 = 200000000, a multiple of the group count with plenty of
            // room in both directions for swiping and for scrollHandler's +1 steps. The product
            // overflows int once indexData has 22 or more rows.
            viewPager.setCurrentItem(100000000 * indexData.length, true);

            // 对”下一组“的点击事件响应
            ImageView nextGroupIcon = (ImageView) getView().findViewById(R.id.quote_hsindex_next_group);
            nextGroupIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The scroll is handed to scrollHandler instead of being done here; the
                    // handler does not look at what.
                    Message msg = scrollHandler.obtainMessage();
                    msg.what = 0;
                    msg.sendToTarget();
                    // Set after sending. When the handler runs on this same thread, the flag is
                    // still set before the message is handled, because the message is only
                    // dispatched once onClick returns.
                    pendingAutoScroll = true;
                }
            });

        }
    }

    private void setupPtrLayout() {
        ptrLayout = (EMPtrLayout) getView().findViewById(R.id.ptr_frame_layout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPinContent(true);
        // Every pull calls requestIndexData. The spinner stops when updateIndexData receives a
        // non-empty list or when the failure callback runs.
        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestIndexData();
            }
        });
    }

    /**
     * 请求指数的接口
     */
    private void requestIndexData() {
        // Same six codes as initIndexData, in the same row-major order. updateIndexData matches
        // responses to blocks by code, so a code missing from either list leaves that block
        // unchanged.
        String[] codes = { "SZ899002", "SZ899001", "SZ399006", "SH000001", "SZ399001", "SZ399005" };
        DataBundle db = new DataBundle();
        db.put(StockListRequest.REQ_MARKET, 0);
        db.put(StockListRequest.REQ_BLOCK, 0);
        db.put(StockListRequest.REQ_STOCK_TYPE, StockType.T0_ZI_XUAN);
        db.put(StockListRequest.REQ_SORT_FIELD, (short) 0);
        db.put(StockListRequest.REQ_SORT_TYPE, SortType.DESC);
        db.put(StockListRequest.REQ_START, (short) 0);
        db.put(StockListRequest.REQ_COUNT, (short) codes.length);
        db.put(StockListRequest.REQ_FIELDS, new SocketField[] {StockListRequest.CODE, StockListRequest.NAME, StockListRequest.PRICE, StockListRequest.CHANGE_RATE, StockListRequest.CHANGE});
        db.put(StockListRequest.REQ_CODES, codes);

        // 创建请求任务
        SocketJobBuilder.create(new StockListRequest(), "QuoteSBFragment_P5068_1")
                .setRequest(db)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        // A null response is ignored. Otherwise the stock list goes through
                        // updateIndexData, and the response's index cache entry is saved to
                        // StockListCache.HsStockIndexCache.
                        DataBundle db = job.getResponse();
                        if (db != null) {
                            List<DataBundle> data = db.get(StockListRequest.RESP_STOCK_LIST);
                            updateIndexData(data);
                            StockListCache.HsStockIndexCache.save(db.get(ResponseFieldKeys.INDEX_CACHE));
                        }
                    }
                })
                .onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        // Failure leaves indexData untouched and only stops the pull spinner;
                        // posting runs the check on the frame's thread, whatever thread the
                        // callback runs on.
                        Logger.e(LOG_TAG,"request indexData onFail 5068.");
                        if (ptrLayout != null) {
                            ptrLayout.post(new Runnable() {

                                @Override
                                public void run() {
                                    // This check is needed because requests also start from
                                    // setActive with no pull in progress.
                                    if (ptrLayout.isRefreshing())
                                        ptrLayout.refreshComplete();
                                }
                            });
                        }
                    }
                })
                .build()
                .bindLifecycle(this)
                .bindActivity(new ActivityBinder(this))
                .setOptions(JobOptions.QUOTE)
                .prepare()
                .start();
    }

    /**
     * 更新指数数据的对外接口
     */
    public void updateIndexData(List<DataBundle> data) {
        // Null or empty input returns at once, so the adapter is not notified and a running pull
        // spinner is not stopped.
        if (data == null || data.size() == 0) {
            return;
        }
        // 替换指数的行情信息
        int length = 6;
        // Walks the six blocks in row-major order: a = 4 gives i = 4/3 = 1 and j = 4%3 = 1. This
        // assumes indexData has two rows of at least three.
        for (int a = 0; a < length; ++a) {
            int i = a / 3;
            int j = a % 3;
            // Null slots are skipped instead of matched.
            if (indexData[i][j] == null) {
                continue;
            }
            // Every response row is compared, so if a code appears twice, the later row's values
            // win. indexData's CODE is set by initIndexData, so the left side of equals is not
            // null.
            for (int k = 0; k < data.size(); ++k) {
                if (indexData[i][j].get(StockListRequest.CODE).equals(data.get(k).get(StockListRequest.CODE))) {
                    indexData[i][j].put(StockListRequest.PRICE, data.get(k).get(StockListRequest.PRICE));
                    indexData[i][j].put(StockListRequest.CHANGE, data.get(k).get(StockListRequest.CHANGE));
                    indexData[i][j].put(StockListRequest.CHANGE_RATE, data.get(k).get(StockListRequest.CHANGE_RATE));
                    indexData[i][j].put(StockListRequest.DECIMAL, data.get(k).get(StockListRequest.DECIMAL));

                    // Reformatting rebuilds the display keys from the new values, so a block whose
                    // price becomes non-zero changes from empty lines to values with an arrow.
                    formatIndexItem(indexData[i][j], false);
                }
            }
        }

        // The stop is posted to the frame and checked first, so it has no effect when no pull is
        // active.
        if (ptrLayout != null) {
            ptrLayout.post(new Runnable() {

                @Override
                public void run() {
                    if (ptrLayout.isRefreshing())
                        ptrLayout.refreshComplete();
                }
            });
        }
        // The adapter is notified through the main-looper handler instead of directly, so this
        // public method can be called from a non-UI thread.
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Flattens the grid row by row into a new manager, skipping null rows, null bundles, bundles
     * with no name, and the one literal name excluded below. It returns null for a null or empty
     * grid, which the click handler's catch absorbs.
     */
    private NearStockManager buildStockManager(DataBundle[][] data) {
        if(data != null && data.length != 0) {
            NearStockManager stockManager = NearStockManager.newInstance();
            for (int i = 0; i < data.length; ++i) {
                if(data[i] != null && data[i].length != 0) {
                    final int[] textColors = { R.color.tableview_listitem_textcolor1,
                            R.color.tableview_listitem_textcolor2, R.color.tableview_listitem_textcolor3 };
                    for (int j = 0; j < data[i].length; j++) {
                        if(data[i][j] != null && data[i][j].get(StockListRequest.NAME) != null && !"更多沪深指数".equals(data[i][j].get(StockListRequest.NAME))) {
                            // Color index: a change of 0 picks textcolor1, a positive change
                            // textcolor2 and a negative change textcolor3; a change of -12 gives
                            // index 2.
                            int changeValue = data[i][j].get(StockListRequest.CHANGE);
                            // Price and change are formatted with the bundle's own decimal count;
                            // the change rate is passed a fixed 2 and 2.
                            short decimalCount = data[i][j].get(StockListRequest.DECIMAL);
                            stockManager.add(data[i][j].get(StockListRequest.CODE), data[i][j].get(StockListRequest.NAME),
                                            DataDefaults.formatDecimal(data[i][j].get(StockListRequest.PRICE), decimalCount),
                                            DataDefaults.formatDecimal(changeValue, decimalCount),
                                            DataDefaults.formatNumber(data[i][j].get(StockListRequest.CHANGE_RATE), 2, 2),
                                            ColorUtil.getColor(textColors[changeValue == 0 ? 0 : (changeValue > 0 ? 1 : 2)]));
                        }
                    }
                }
            }
            return stockManager;
        }
        return null;
    }

    protected void openStockActivity(NearStockManager stockManager, Stock stock) {
        // Nothing is opened unless the stock has a non-empty code and name; the stock and the
        // manager are passed as serializable extras.
        if(stock != null && stock.getCode() != null && !stock.getCode().equals("") && stock.getStockName() != null && !stock.getStockName().equals("")) {
            Intent intent = new Intent();
            // The target is resolved from a class-name string against the application context, so
            // this code needs no compile-time reference to it.
            intent.setClassName(getActivity().getApplicationContext(), "com.elveza.android.activity.StockActivity");

            Bundle bundle = new Bundle();
            bundle.putSerializable("stock", stock);
            bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", stockManager);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 格式化指数的各种值
     */
    private void formatIndexItem(DataBundle item, boolean placeholderFormatted) {
        // A null bundle is left unchanged.
        if (item == null) {
            return;
        }
        String string_name = null;
        /*
         * 先取沪深的代码
         */

        boolean isSH = false;
        // StockListRequest.CODE is preferred. Only when it is null or blank does
        // ShQuoteFields.CODE apply, which sets isSH and makes the later branches read
        // ShQuoteFields keys. indexData bundles take the first path.
        if (item.get(StockListRequest.CODE) != null && !item.get(StockListRequest.CODE).trim().equals("")) {
            string_name = item.get(StockListRequest.CODE);
        }

        /*
         * 再取上证的代码
         */
        else if (item.get(ShQuoteFields.CODE) != null && !item.get(ShQuoteFields.CODE).trim().equals("")) {
            string_name = item.get(ShQuoteFields.CODE);
            isSH = true;
        }

        // Three cases: no code gives a blank three-line block, code "0" gives a one-line block
        // showing only the name, and any other code gives a three-line block with values.
        if (string_name == null || !string_name.equals("0")) {
            item.put(IndexBlockView.DRAW_TYPE, IndexBlockView.DrawType.THREE_LINE);
            if (string_name == null) {
                // Blank block: empty texts with default colors and sizes of 14, 14, 12 and 12 dp;
                // no arrow resource is set.
                item.put(IndexBlockView.LINE1_TEXT, DataDefaults.EMPTY);
                item.put(IndexBlockView.LINE2_LEFT_TEXT, DataDefaults.EMPTY);
                item.put(IndexBlockView.LINE2_RIGHT_TEXT, DataDefaults.EMPTY);
                item.put(IndexBlockView.LINE3_TEXT, DataDefaults.EMPTY);

                item.put(IndexBlockView.LINE1_COLOR, ColorUtil.getColor(R.color.tableview_name_color));
                item.put(IndexBlockView.LINE1_SIZE, DimenUtil.dpToPx(14F));
                item.put(IndexBlockView.LINE2_LEFT_COLOR, ColorUtil.getColor(R.color.tableview_listitem_textcolor1));
                item.put(IndexBlockView.LINE2_LEFT_SIZE, DimenUtil.dpToPx(14F));
                item.put(IndexBlockView.LINE2_RIGHT_COLOR, ColorUtil.getColor(R.color.tableview_listitem_textcolor1));
                item.put(IndexBlockView.LINE2_RIGHT_SIZE, DimenUtil.dpToPx(12F));
                item.put(IndexBlockView.LINE3_COLOR, ColorUtil.getColor(R.color.tableview_listitem_textcolor1));
                item.put(IndexBlockView.LINE3_SIZE, DimenUtil.dpToPx(12F));
            } else {
                if (isSH) {
                    // 第一行的股票名称
                    item.put(IndexBlockView.LINE1_TEXT, item.get(ShQuoteFields.NAME));

                    // 第二行，左边现价，右边涨跌额
                    boolean notCurrentOpen = false;
                    // A zero price counts as not open and blanks the price, change and rate text,
                    // while the colors are still taken from the sign of the change.
                    if (item.get(ShQuoteFields.PRICE) == 0) {
                        notCurrentOpen = true;
                    }
                    // SH quotes carry a separate price decimal count, and both counts are passed
                    // to formatNumber.
                    short decimalCount = item.get(ShQuoteFields.DECIMAL);// 小数位数
                    short priceDecimalCount = item.get(ShQuoteFields.PRICE_DECIMAL);// 价格的小数位数
                    item.put(IndexBlockView.LINE2_LEFT_TEXT, notCurrentOpen ? DataDefaults.EMPTY : DataDefaults.formatNumber(item.get(ShQuoteFields.PRICE), decimalCount, priceDecimalCount));
                    item.put(IndexBlockView.LINE2_RIGHT_TEXT, notCurrentOpen ? DataDefaults.EMPTY : DataDefaults.formatNumber(item.get(ShQuoteFields.CHANGE), decimalCount, priceDecimalCount));

                    // 第三行，左边涨跌幅
                    item.put(IndexBlockView.LINE3_TEXT, notCurrentOpen ? DataDefaults.EMPTY : (DataDefaults.formatNumber(item.get(ShQuoteFields.CHANGE_RATE), 2, 2) + "%"));

                    int[] textColors = new int[] { R.color.tableview_listitem_textcolor1,
                            R.color.tableview_listitem_textcolor2, R.color.tableview_listitem_textcolor3 };
                    // Same sign-to-color mapping as buildStockManager, driven by the change.
                    int textColor = ColorUtil
                            .getColor(textColors[item.get(ShQuoteFields.CHANGE) == 0 ? (byte) 0 : (item.get(ShQuoteFields.CHANGE) > 0 ? (byte) 1 : (byte) 2)]);
                    item.put(IndexBlockView.LINE2_LEFT_COLOR, textColor);
                    item.put(IndexBlockView.LINE2_RIGHT_COLOR, textColor);
                    item.put(IndexBlockView.LINE3_COLOR, textColor);
                } else {
                    item.put(IndexBlockView.LINE1_TEXT, item.get(StockListRequest.NAME));

                    // 第二行，左边现价，右边涨跌额
                    boolean notCurrentOpen = false;
                    if (item.get(StockListRequest.PRICE) == 0) {
                        notCurrentOpen = true;
                    }
                    short decimalCount = item.get(StockListRequest.DECIMAL);
                    if(placeholderFormatted) {
                        item.put(IndexBlockView.LINE2_LEFT_TEXT, notCurrentOpen ? DataDefaults.EMPTY : (DataDefaults.formatNumber(item.get(StockListRequest.CHANGE_RATE), 2, 2) + "%"));
                        item.put(IndexBlockView.LINE2_RIGHT_TEXT, item.get(StockListRequest.LEADER_NAME) != null && !item.get(StockListRequest.LEADER_NAME).trim().equals("") ? item.get(StockListRequest.LEADER_NAME) : DataDefaults.EMPTY);
                        item.put(IndexBlockView.LINE3_TEXT, item.get(StockListRequest.LEADER_CHANGE_RATE) == 0 ? DataDefaults.EMPTY : (DataDefaults.formatNumber(item.get(StockListRequest.LEADER_CHANGE_RATE), 2, 2) + "%"));

                        final int[] textColors = new int[] { R.color.tableview_listitem_textcolor1,
                                R.color.tableview_listitem_textcolor2, R.color.tableview_listitem_textcolor3 };
                        item.put(IndexBlockView.LINE2_LEFT_COLOR, Integer.valueOf(ColorUtil
                                .getColor(textColors[item.get(StockListRequest.CHANGE_RATE) == 0 ? (byte) 0 : (item.get(StockListRequest.CHANGE_RATE) > 0 ? (byte) 1 : (byte) 2)])));
                        item.put(IndexBlockView.LINE2_RIGHT_COLOR, ColorUtil.getColor(textColors[0]));
                        item.put(IndexBlockView.LINE3_COLOR, ColorUtil.getColor(textColors[item.get(StockListRequest.LEADER_CHANGE_RATE) == 0 ? (byte) 0 : (item.get(StockListRequest.LEADER_CHANGE_RATE) > 0 ? (byte) 1 : (byte) 2)]));
                    } else {
                        // Normal mode: price and change pass the bundle's decimal count as both
                        // format arguments, and all three lines share one color from the sign of
                        // the change; for example, a change of 0 gives textcolor1.
                        item.put(IndexBlockView.LINE2_LEFT_TEXT, notCurrentOpen ? DataDefaults.EMPTY : DataDefaults.formatNumber(item.get(StockListRequest.PRICE), decimalCount,
                                        decimalCount));
                        item.put(IndexBlockView.LINE2_RIGHT_TEXT,
                                notCurrentOpen ? DataDefaults.EMPTY : DataDefaults.formatNumber(item.get(StockListRequest.CHANGE), decimalCount,
                                        decimalCount));

                        // 第三行，左边涨跌幅
                        item.put(IndexBlockView.LINE3_TEXT, notCurrentOpen ? DataDefaults.EMPTY : (DataDefaults.formatNumber(item.get(StockListRequest.CHANGE_RATE), 2, 2) + "%"));

                        int[] textColors = new int[] { R.color.tableview_listitem_textcolor1,
                                R.color.tableview_listitem_textcolor2, R.color.tableview_listitem_textcolor3 };
                        int textColor = ColorUtil
                                .getColor(textColors[item.get(StockListRequest.CHANGE) == 0 ? (byte) 0 : (item.get(StockListRequest.CHANGE) > 0 ? (byte) 1 : (byte) 2)]);
                        item.put(IndexBlockView.LINE2_LEFT_COLOR, textColor);
                        item.put(IndexBlockView.LINE2_RIGHT_COLOR, textColor);
                        item.put(IndexBlockView.LINE3_COLOR, textColor);
                    }
                }

                if (AppSession.portraitScreenWidth <= 480) {
                    item.put(IndexBlockView.LINE2_RIGHT_SIZE, DimenUtil.dpToPx(10F));
                    item.put(IndexBlockView.LINE3_SIZE, DimenUtil.dpToPx(10F));
                }


                // Arrows are set only outside placeholder mode: up for a positive change, down for
                // a negative one and 0 for none, with the small drawables used at widths up to
                // 480.
                if(!placeholderFormatted) {
                    int upResId = R.drawable.arrow_red_up;
                    int downResId = R.drawable.arrow_green_down;
                    if(AppSession.portraitScreenWidth <= 480) {
                        upResId = R.drawable.arrow_red_up_small;
                        downResId = R.drawable.arrow_green_down_small;
                    }
                    int res = 0;
                    if (isSH) {
                        res = item.get(ShQuoteFields.CHANGE) == 0 ? 0 : (item.get(ShQuoteFields.CHANGE) > 0 ? upResId : downResId);
                    } else {
                        res = item.get(StockListRequest.CHANGE) == 0 ? 0 : (item.get(StockListRequest.CHANGE) > 0 ? upResId : downResId);
                    }
                    item.put(IndexBlockView.ARROW_RES, res);
                }
            }

        } else {
            // One-line block showing the name, taken from the source chosen above, at 16 dp.
            item.put(IndexBlockView.DRAW_TYPE, IndexBlockView.DrawType.ONE_LINE);
            if (isSH) {
                item.put(IndexBlockView.SINGLE_TEXT, item.get(ShQuoteFields.NAME));
            } else {
                item.put(IndexBlockView.SINGLE_TEXT, item.get(StockListRequest.NAME));
            }
            item.put(IndexBlockView.SINGLE_SIZE, DimenUtil.dpToPx(16F));
            item.put(IndexBlockView.SINGLE_COLOR, R.color.tableview_name_color);
        }
    }
}
