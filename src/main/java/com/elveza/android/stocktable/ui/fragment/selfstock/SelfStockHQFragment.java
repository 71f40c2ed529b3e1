/*
 * Shows one stock group as a quote table and routes its UI events to a SelfStockHQTablePresenter,
 * which holds the rows, sort order, visible-row count and quote requests. A group counts as
 * foreign when the fragment arguments carry a non-empty group id that differs from the account
 * CID; foreign groups are fetched through SelfStockRequester and skip cache saving, stored scroll
 * position and scheduled quote refresh. Request results come back as SelfStockEvent objects over
 * EventBus and onEvent switches the error, empty and add-stock views from them. onAttach must run
 * first because it creates the presenter, and onActivityCreated must bind the views before
 * setActive, onEvent or loadAds touch them. A long press opens an action menu whose choice
 * handleMenuAction dispatches by its code string.
 */
package com.elveza.android.stocktable.ui.fragment.selfstock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.ad.CarouseAdView;
import com.elveza.android.ad.AdConverter;
import com.elveza.android.ad.manager.AdManager;
import com.elveza.android.base.stock.AbsSelfStockFragment;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.activity.SelfStockChartActivity;
import com.elveza.android.stocktable.helper.StockListUtil;
import com.elveza.android.stocktable.helper.StockMenuBuilder;
import com.elveza.android.stocktable.indexblock.SelfStockHQTablePresenter;
import com.elveza.android.stocktable.ui.view.table.UnitaryTableView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.TimeManager;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.DialogUtils;
import com.elveza.home.bean.HomePageData;
import com.elveza.home.config.AdConfigManager;
import com.elveza.stock.bean.Bean;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.selfstock.net.SelfStockRequester;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.event.SelfStockEvent;
import com.elveza.stock.selfstock.manager.RefreshScheduler;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.ui.SelfStockImporter;
import com.elveza.stock.util.StockCodeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelfStockHQFragment extends AbsSelfStockFragment
{
    private View rootView;
    private UnitaryTableView tableView;

    private View addStockView;
    private View addStockLayout;
    private TextView noDataTip;
    private View loginLayout;
    private View errorTipView;

    /**
     * Carousel ad view; stays null until loadAds finds ads, and removeAd sets it back to null, so
     * every loadAds that shows an ad builds a new one.
     */
    private CarouseAdView adView = null;
    /**
     * True only while the ad sits inside the table through presenter.attachAdapter; false when it
     * is pinned to the bottom of rootView or absent, and removeAd uses it to pick where to detach
     * the ad from.
     */
    boolean hasAd;
    private List<HomePageData> adList;
    /**
     * Row count worked out in adjustListHeight; loadAds compares the stock count with it to decide
     * whether the ad goes into the list or below it.
     */
    private int hintHeight;
    /**
     * Set once in onAttach and read by almost every branch below; true means the group belongs to
     * another user and is shown read-only.
     */
    private boolean isForeignGroup;
    private String groupId;

    /**
     * Owns the table data; created in onAttach and unregistered in onDestroy.
     */
    private SelfStockHQTablePresenter presenter;

    /**
     * Reads the group id, works out whether the group is foreign, then creates the presenter and
     * subscribes to EventBus before any view callback needs them.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            groupId = bundle.getString("", "");
        }
        // Example: a non-empty id equal to the logged-in account CID gives false, so the user's
        // own group behaves as the normal editable list; an empty id also gives false.
        isForeignGroup = StringUtils.isNotEmpty(groupId) && !groupId.equals(AccountManager.accountInfo.getCID());

        presenter = new SelfStockHQTablePresenter(this, false);
        // 注册EventBus, 用于监听自选股事件
        EventBus.getDefault().register(this);
    }

    /**
     * rootView is later cast to RelativeLayout in loadAds and removeAd, so the root of this layout
     * must stay a RelativeLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_selfstock_hq_layout, container, false);
        return rootView;
    }

    /**
     * Runs after onCreateView, so getView() is non-null for bindViews and initTableView, which
     * both look up children through it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // 绑定视图组件
        bindViews();
        // 初始化TableView
        initTableView();
        // Sets the shared static flag in SelfStockConfig once the table is wired.
        SelfStockConfig.hasLoaded = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Work is done only while the fragment is the active page; an inactive fragment waits for
        // setActive(true).
        if (isActive)
        {
            if (!isForeignGroup && SelfStockConfig.needReload)
            {
                // Reload happens only for the user's own group, and clearing needReload right
                // after keeps later resumes from reloading again until something sets the flag.
                presenter.loadStockInfo(false);
                SelfStockConfig.needReload = false;
            }
            // Paired with presenter.unregister in onDestroy.
            presenter.register();
            // 刷新数据
            setActive(isActive);
        }
    }

    /**
     * Shows the login banner only for a logged-out user viewing an own group, resizes the list to
     * match, hides the error and empty tips, and shows the add-stock hint only for an own group
     * that has no saved stock.
     */
    private void refreshLoginState(boolean hasSavedStock)
    {
        // 显示/隐藏登录提示
        if (!AccountManager.isLogin() && !isForeignGroup)
        {
            ((TextView) loginLayout.findViewById(R.id.synchronize_login_hint_tv)).setText(StockListUtil.getSynchronizeText());

            loginLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            loginLayout.setVisibility(View.GONE);
        }
        // The first argument is true when the banner is hidden, which selects the middle height
        // case in adjustListHeight; foreign groups take their own case whatever the banner state.
        adjustListHeight(loginLayout.getVisibility() == View.GONE, isForeignGroup);
        errorTipView.setVisibility(View.GONE);
        noDataTip.setVisibility(View.GONE);
        if (isForeignGroup || hasSavedStock)
        {
            addStockLayout.setVisibility(View.GONE);
        }
        else
        {
            addStockLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the scroll position before pausing so setActive can restore it next time.
     */
    @Override
    public void onPause()
    {
        // 保存滚动条位置
        saveScrollPosition();
        super.onPause();
    }

    /**
     * Foreign groups are never written to the cache, so only the user's own list survives in it.
     */
    @Override
    public void onStop()
    {
        if (!isForeignGroup)
        {
            // 保存缓存数据
            presenter.saveDataToCache();
        }

        ExposureTracker.getInstance().removeExposure(getView());

        super.onStop();
    }

    /**
     * Unsubscribing stops EventBus from calling onEvent on a destroyed fragment whose views are
     * gone.
     */
    @Override
    public void onDestroy()
    {
        // 取消EventBus监听
        EventBus.getDefault().unregister(this);
        presenter.unregister();

        rootView = null;
        ExposureTracker.getInstance().removeExposure(getView());
        super.onDestroy();
    }

    /**
     * Looks up the add-stock hint, login banner, error tip and empty tip, and attaches their click
     * handlers; called from onActivityCreated, so the view tree exists.
     */
    private void bindViews()
    {
        addStockLayout = getView().findViewById(R.id.add_stock_rl);
        addStockView = getView().findViewById(R.id.add_stock_tv);
        addStockView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                EMLogEvent.w(v, "");
                Intent intent = new Intent();
                // The search activity is named by a string, so it is resolved only at runtime.
                intent.setClassName(mActivity, "com.elveza.android.berlin.activity.SearchActivity");
                mActivity.startActivity(intent);
            }
        });

        loginLayout = getView().findViewById(R.id.synchronize_login_rl);
        loginLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the login page through the app URL scheme handler, then logs the banner
                // text that was shown.
                CustomURL.handle("dfcft://login?back_flag=1");  // 自选股跳转登录
                EMLogEvent.wC(view, "", ((TextView) loginLayout.findViewById(R.id.synchronize_login_hint_tv)).getText()
                        .toString());
            }
        });

        errorTipView = getView().findViewById(R.id.error_tip);
        errorTipView.setVisibility(View.GONE);
        errorTipView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                errorTipView.setVisibility(View.GONE);
                // Hides the tip first so it does not stay on screen while the new refresh runs.
                tableView.startRefresh();
            }
        });

        noDataTip = (TextView) getView().findViewById(R.id.no_data_tip);
    }

    /**
     * Binds the presenter to the table and forwards sort, scroll, pull-to-refresh, click and
     * long-click events to the presenter or to the listeners below.
     */
    private void initTableView()
    {
        tableView = (UnitaryTableView) getView().findViewById(R.id.table_view);

        presenter.bindTableView(tableView, isForeignGroup);

        /*
         * 设置表头点击事件
         */
        tableView.setOnTitleItemClickListener(new UnitaryTableView.OnTitleItemClickListener()
        {

            @Override
            public void onTitleReset()
            {
                // A null column tells the presenter to drop the current sort key.
                presenter.onSortKeyClicked(null);
            }

            @Override
            public void onTitleItemClick(UnitaryTableView.ColumnInfo column)
            {
                presenter.onSortKeyClicked(column);
            }
        });

        /*
         * 设置水平滚动监听事件
         */
        tableView.setOnHorizontalScrollListener(new UnitaryTableView.OnHorizontalScrollListener()
        {

            @Override
            public void onHorizontalScroll(boolean pullRight)
            {
                presenter.onVisibilityChanged(pullRight);
                // Quotes are fetched only when pullRight is false; a true value only updates the
                // presenter's visibility state.
                if (!pullRight)
                {
                    presenter.requestVisibleQuotes();
                }
            }
        });

        /*
         * 设置垂直滚动监听事件
         */
        tableView.setOnVerticalScrollDataChangeListener(new UnitaryTableView.OnVerticalScrollDataChangeListener()
        {
            @Override
            public void onDataChanged()
            {
                presenter.requestVisibleQuotes();
            }

            @Override
            public void onScrollChanged(boolean pullUp)
            {
                presenter.onVisibilityChanged(pullUp);
            }
        });

        /*
         * 设置刷新数据事件
         */
        tableView.setOnRefreshDataListener(new UnitaryTableView.OnRefreshDataListener()
        {
            // Chooses one of three paths: a foreign group with no codes asks for the other user's
            // groups; an own group with no codes whose current group has not had its stocks
            // fetched asks for that group's stocks; anything else just refreshes quotes and closes
            // the pull indicator.
            @Override
            public void onRefreshData()
            {
                ArrayList<String> list = presenter.getCodes();
                // 属于别人的自选股组
                if ((list == null || list.size() == 0) && isForeignGroup)
                {
                    SelfStockRequester.getInstance().requestUserGroups(groupId);
                }
                else
                {
                    // This local shadows the groupId field and stays null unless the empty
                    // own-group case finds a group still needing its stocks.
                    String groupId = null;
                    if ((list == null || list.size() == 0) && !isForeignGroup)
                    {
                        SelfStockGroupPo groupPo = SelfStockManager.getInstance().getGroup(false);
                        if (groupPo != null)
                        {
                            if (!SelfStockManager.getInstance().isGetStockOnGroup(groupPo))
                            {
                                groupId = groupPo.getGroupId();
                            }
                        }
                    }
                    if (StringUtils.isNotEmpty(groupId))
                    {
                        // The add-stock hint is hidden while the group's stocks are being
                        // requested.
                        addStockLayout.setVisibility(View.GONE);
                        SelfStockRequester.getInstance().requestGroupStocks(AccountManager.accountInfo.getCToken(),
                                AccountManager.accountInfo.getUToken(), groupId);
                    }
                    else
                    {
                        presenter.requestVisibleQuotes();
                        if (presenter.getListener() != null)
                        {
                            presenter.getListener().refreshQuotes();
                        }
                        // The pull indicator is closed 300 ms later instead of waiting for the
                        // quote responses.
                        uiHandler.postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                tableView.onRefreshComplete();
                            }
                        }, 300);
                    }
                }
            }
        });

        /**
         * 设置点击事件
         */
        tableView.setOnItemClickListener(itemClickListener);

        /**
         * 设置长按事件
         */
        tableView.setOnItemLongClickListener(itemLongClickListener);

    }

    /**
     * Handles taps on rows; the row one past the last stock opens search, and a stock row opens
     * its detail page with all listed stocks attached for paging.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
        {
            // A null or empty list means nothing to open, so the tap is ignored.
            ArrayList<StockInfo> data = presenter.getAdapterStocks(true);
            if (data == null)
            {
                return;
            }
            int size = data.size();
            // Example with 5 stocks: position 5 is the row after the last stock and opens search,
            // position 6 or more is ignored, and positions 0 to 4 open that stock.
            if (size == 0 || position > size)
            {
                return;
            }

            if (position == size)
            {
                EMLogEvent.w(view, "");
                Intent intent = new Intent();
                intent.setClassName(mActivity, "com.elveza.android.berlin.activity.SearchActivity");
                mActivity.startActivity(intent);
            }
            else
            {
                // The clicked stock's code is recorded on the view for tracking before navigation.
                StockInfo stockInfo = data.get(position);
                TrackBuilder.getInstance().setViewInfo(view, "infoCode", stockInfo.getCodeWithMarket());

                // 添加股票
                NearStockManager nearStockManager = NearStockManager.newInstance();
                StockInfo info;
                for (int i = 0; i < size; i++)
                {
                    info = data.get(i);
                    nearStockManager.add(info.getCodeWithMarket(), info.getName(), info.getDisplayLastSaleValue(),
                            info.getDisplayNetDeltaValue(), info.getDisplayParentChgValue());
                }
                // 获取要打开股的位置
                int selectedPosition = nearStockManager.getPosition(stockInfo.getCodeWithMarket());
                // Every listed stock is added to the manager in list order; when getPosition
                // returns 0 or less, the clicked row index is used as the current position.
                nearStockManager.setCurrentPosition(selectedPosition > 0 ? selectedPosition : position);
                // The result of getPreviousStock is dropped; only the stock from getNextStock is
                // passed on as the one to open.
                nearStockManager.getPreviousStock();
                Stock nextStock = nearStockManager.getNextStock();

                openStockActivity(nearStockManager, nextStock);
            }
        }
    };

    /**
     * Long press shows the action menu for own groups only; foreign groups get no menu.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (!isForeignGroup)
            {
                ArrayList<StockInfo> data = presenter.getAdapterStocks(false);
                if (data != null)
                {
                    EMLogEvent.w(view, "");
                    // The list is locked while its size is read and the element fetched, so code
                    // that synchronizes on the same list cannot change it in between.
                    synchronized (data)
                    {
                        int size = data.size();
                        if (size == 0 || position >= size)
                        {
                            return true;
                        }

                        StockInfo bean = data.get(position);
                        showStockMenu(bean.getCodeWithMarket(), bean.getName(), bean.getLastSale());
                    }
                }
            }
            // Returning true consumes the long press, so the normal click handler does not also
            // fire.
            return true;
        }
    };

    /**
     * Starts the stock detail page with the stock to show, the manager holding the neighbouring
     * stocks, and a flag turning on stock navigation; both objects go in as Serializable extras.
     */
    private void openStockActivity(NearStockManager lastNextN, Stock openStock)
    {
        Intent intent = new Intent();
        intent.setClassName(mActivity, "com.elveza.android.activity.StockActivity");
        Bundle bundle = new Bundle();
        bundle.putSerializable("stock", openStock);
        bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", lastNextN);
        bundle.putBoolean("key_is_show_stock_navigation", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 刷新数据
     */
    @Override
    public void setActive(boolean active)
    {
        // When activated, refreshes display keys, quotes, rows, login banner, ad and scroll
        // position; when deactivated, only saves the scroll position.
        this.isActive = active;
        if (active)
        {
            // 更新显示指标
            presenter.updateDisplayKeys();

            // 触发股票报价刷新
            if (!isForeignGroup)
            {
                // If the scheduler is already running, the extra trigger is pushed 15000 ms (15 *
                // 1000) into the future; otherwise it fires at once.
                if (RefreshScheduler.getInstance().isRunning())
                {
                    uiHandler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            RefreshScheduler.getInstance().triggerRefresh();
                        }
                    }, 15 * 1000);
                }
                else
                {
                    RefreshScheduler.getInstance().triggerRefresh();
                }
            }

            // refreshData returns whether the group has any stock, which drives the add-stock hint
            // in refreshLoginState.
            boolean hasSavedStock = presenter.refreshData(isForeignGroup);

            // 刷新登录状态
            refreshLoginState(hasSavedStock);

            // 加载广告
            loadAds();

            // 请求后台加载
            if (!isForeignGroup)
            {
                // Own groups jump back to the stored scroll position before quotes are requested
                // in the background.
                presenter.onScrollTo(SelfStockConfig.scrollPosition);
                presenter.requestQuotesInBackground();
            }
            else if (hasSavedStock)
            {
                // Foreign groups request visible quotes only when they already have stocks.
                presenter.requestVisibleQuotes();
            }

            // Registers the view with ExposureTracker; onStop and onDestroy remove it again.
            ExposureTracker.getInstance().addExposure(getView());
        }
        else
        {
            // 保存滚动条位置
            saveScrollPosition();
        }
    }

    /**
     * Only own groups store their first visible row, in the static SelfStockConfig.scrollPosition
     * that setActive and loadAds read back.
     */
    private void saveScrollPosition()
    {
        if (!isForeignGroup)
        {
            SelfStockConfig.scrollPosition = tableView.getListViewFirstVisiblePosition();
        }

        ExposureTracker.getInstance().addExposure(getView());
    }

    /**
     * 监听自选股事件
     */
    public void onEvent(SelfStockEvent event)
    {
        // Called by EventBus for each SelfStockEvent; a null event or a result code that
        // handleResultCode consumes ends handling before the type switch.
        if (event == null || handleResultCode(event.getResultCode()))
        {
            return;
        }
        switch (event.getType())
        {
            case 913:
                // Own groups always handle this type; foreign groups only while active.
                if (!isForeignGroup || isActive())
                {
                    errorTipView.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.GONE);
                    tableView.onRefreshComplete();
                    // loadSelfStockGroup reports whether the group has stocks, and that result
                    // decides between requesting quotes and showing the add-stock hint.
                    boolean hasSavedStock = presenter.loadSelfStockGroup();
                    if (hasSavedStock)
                    {
                        // 请求股票数据
                        presenter.requestVisibleQuotes();
                        addStockLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        addStockLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Foreign groups only: the event data must be a String group id; a non-empty one
            // starts the stock request for that group, an empty one stops the refresh and shows
            // the error tip.
            case 921:
                if (isForeignGroup)
                {
                    String targetGroupId = (String) event.getData();
                    if (StringUtils.isNotEmpty(targetGroupId))
                    {
                        SelfStockRequester.getInstance().requestUserGroupStocks(groupId, targetGroupId);
                        return;
                    }
                    else
                    {
                        tableView.onRefreshComplete();
                        errorTipView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Foreign groups only: the data is the stock list; on success the ad is removed before
            // the table redraws, otherwise the empty tip is shown.
            case 922:
                if (isForeignGroup)
                {
                    errorTipView.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.GONE);
                    tableView.onRefreshComplete();
                    // The cast is unchecked, so the sender must put a List of SelfStockPo in the
                    // event.
                    List<SelfStockPo> selfStocks = (List<SelfStockPo>) event.getData();
                    boolean hasSelfStocks = presenter.setSelfStocks(selfStocks);
                    if (hasSelfStocks)
                    {
                        removeAd();
                        tableView.notifyDataChanged();
                    }
                    else
                    {
                        noDataTip.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for code -1, after posting a message to dataHandler so onEvent stops; any
     * other code returns false and the event is handled by type.
     */
    private boolean handleResultCode(int code)
    {
        boolean result = false;

        switch (code)
        {
            case -1:
                dataHandler.obtainMessage().sendToTarget();
                result = true;
                break;
        }

        return result;
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the fragment; it shows the error tip only for a foreign group that still has no codes while
     * the activity is not finishing.
     */
    private Handler dataHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (mActivity != null && !mActivity.isFinishing())
            {
                ArrayList<String> list = presenter.getCodes();
                if ((list == null || list.size() == 0) && isForeignGroup)
                {
                    tableView.onRefreshComplete();
                    errorTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Public entry for re-reading rows; it does nothing unless the fragment is active, and for an
     * own group it sets the add-stock hint from the refreshData result.
     */
    public void refreshData()
    {
        if (isActive())
        {
            boolean hasSavedStock = presenter.refreshData(isForeignGroup);
            if (isForeignGroup || hasSavedStock)
            {
                addStockLayout.setVisibility(View.GONE);
            }
            else
            {
                addStockLayout.setVisibility(View.VISIBLE);
            }

            presenter.requestVisibleQuotes();
        }
    }

    /**
     * 加载广告
     */
    private void loadAds()
    {
        // Shows the carousel ad at most once per day: the stored timestamp defaults to 0 on first
        // run, so the first activation shows ads, and later calls on a day whose stored time
        // counts as today only remove the old ad.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);

        long displayAdvertTime = sp.getLong("displayAdvertTime", 0);
        // Removing first means any previous ad is gone before a new one is placed, and adView is
        // null again afterwards.
        removeAd();
        // 每天显示一次, 每次获取最新的广告
        if (!TimeManager.isTodayTime(displayAdvertTime))
        {
            if (adList == null)
            {
                adList = new ArrayList<HomePageData>();
            }

            adList.clear();
            adList.addAll(AdConfigManager.getInstance().getIstockAds());

            // With no ads from AdConfigManager nothing is placed and the timestamp is not written,
            // so the next activation tries again.
            if (adList.size() > 0)
            {
                if (adView == null)
                {
                    adView = new CarouseAdView(getContext(), new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(48.0f)));

                    adView.setCarouselConfig(AdManager.getInstance().getCarouselData());
                }

                // Example: with hintHeight 8, ten stocks put the ad inside the scrolling list,
                // while five stocks pin it 48 dp high at the bottom of rootView.
                if (presenter.getStockCount() > hintHeight)
                {
                    hasAd = true;
                }
                else
                {
                    hasAd = false;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(48.0f));

                    // add ad to bottom
                    if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE)
                    {
                        // The login banner is detached and re-added with its own layout params
                        // before the ad is placed above it by id, so the ad sits directly over the
                        // banner.
                        RelativeLayout.LayoutParams loginRlp = (RelativeLayout.LayoutParams) loginLayout
                                .getLayoutParams();
                        ((RelativeLayout) rootView).removeView(loginLayout);
                        ((RelativeLayout) rootView).addView(loginLayout, loginRlp);

                        lp.addRule(RelativeLayout.ABOVE, R.id.synchronize_login_rl);
                        ((RelativeLayout) rootView).addView(adView, lp);
                    }
                    else
                    {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        ((RelativeLayout) rootView).addView(adView, lp);
                    }
                }

                // 将广告列表转换成CarouseAdView指定的数据格式
                adView.setData(AdConverter.convert(adList));
                // commit writes synchronously; the day timestamp is saved only after an ad was
                // actually set up.
                sp.edit().putLong("displayAdvertTime", TimeManager.getDayCurrentTime()).commit();
            }
        }

        // Foreign groups keep the table's current first row, while own groups use the stored
        // scroll position.
        int position = 0;
        if (isForeignGroup)
        {
            position = tableView.getListViewFirstVisiblePosition();
        }
        else
        {
            position = SelfStockConfig.scrollPosition;
        }

        // Only an in-list ad goes through attachAdapter; otherwise the presenter just scrolls to
        // the position.
        if (hasAd)
        {
            presenter.attachAdapter(adView, position);
        }
        else
        {
            presenter.setSelectPosition(position);
        }
    }

    /**
     * 移除广告
     */
    private void removeAd()
    {
        // Detaches the ad from whichever parent loadAds used, chosen by hasAd, then clears both
        // fields; it does nothing when no ad exists.
        if (adView != null)
        {
            if (hasAd)
            {
                tableView.removeAdView(adView);
            }
            else
            {
                ((RelativeLayout) rootView).removeView(adView);
            }
            hasAd = false;
            adView = null;
        }
    }

    /**
     * Picks one of three fixed size pairs: foreign groups, own groups with the banner hidden (the
     * first argument), or own groups with the banner shown; it stores the visible row count in
     * hintHeight and hands the pixel height from the table to the presenter.
     */
    private void adjustListHeight(boolean hasSavedStock, boolean isForeignGroup)
    {
        int pixel = 0;
        if (isForeignGroup)
        {
            hintHeight = StockListUtil.calcVisibleCount(135, 48);
            pixel = tableView.calcListHeight(24, 48);
        }
        else if (hasSavedStock)
        {
            hintHeight = StockListUtil.calcVisibleCount(290, 48);
            pixel = tableView.calcListHeight(194, 48);
        }
        else
        {
            hintHeight = StockListUtil.calcVisibleCount(328, 48);
            pixel = tableView.calcListHeight(227, 48);
        }
        presenter.setVisibleRowCount(pixel);
    }

    /**
     * Builds the long-press menu from default-group, hold, market and login state; returns false
     * without showing anything when the builder gives null or no items.
     */
    private boolean showStockMenu(final String code, final String name, final double lastSale)
    {
        final List<Bean> menuItems = StockMenuBuilder.buildMenu(SelfStockManager.getInstance().getGroup(false)
                .isDefaultGroup(), SelfStockManager.getInstance().isHold(code), (StockCodeUtil.isUsStock(code)
                || StockCodeUtil.isHkStock(code) || StockCodeUtil.isGgtStock(code)), AccountManager.isLogin());
        if (menuItems == null)
        {
            return false;
        }
        int size = menuItems.size();
        if (size == 0)
        {
            return false;
        }
        String[] items = new String[size];
        for (int i = 0; i < size; i++)
        {
            Bean item = menuItems.get(i);
            items[i] = item.getName();
        }
        // The dialog index maps straight back to menuItems because items was filled in the same
        // order.
        DialogUtils.showListDialogWithCancel(mActivity, "", items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Bean menuItem = menuItems.get(which);
                handleMenuAction(code, name, lastSale, menuItem);
            }
        });

        return true;
    }

    /**
     * Runs the chosen menu action, keyed by the item's code string; a null item does nothing.
     */
    private void handleMenuAction(String code, String name, double lastSale, Bean item)
    {
        if (item == null)
        {
            return;
        }
        String action = item.getCode();
        // Toggles the hold state; a logged-in user holding a pinned stock sees the reminder toast
        // once per UID, tracked by SelfStockConfig.
        if (action.equals("HOLD") || action.equals("CANCEL_HOLD"))
        {
            boolean isHold = SelfStockManager.getInstance().isHold(code);
            if (!isHold && AccountManager.isLogin() && SelfStockConfig.isPinned(code)
                    && !SelfStockConfig.hasShownPinTip(AccountManager.accountInfo.getUID()))
            {
                Toast.makeText(mActivity, "置顶后自动打开该品种的消息提醒", Toast.LENGTH_LONG).show();
                SelfStockConfig.markPinTipShown(AccountManager.accountInfo.getUID());
            }
            // The event name is chosen from the state before the toggle.
            EMLogEvent.w(mActivity.getApplicationContext(), isHold ? "fx.popmenu.delete.cc" : "fx.popmenu.add.cc");
            SelfStockManager.getInstance().setHold(code, !isHold);
            presenter.refreshData(isForeignGroup);
            presenter.requestVisibleQuotes();
        }
        else if (action.equals("DELETE"))
        {
            EMLogEvent.w(mActivity.getApplicationContext(), "fx.popmenu.delete.zx");
            if (AccountManager.isLogin())
            {
                // Logged-in users get an integral entry through the H5 module when deleting.
                ModuleRouter.getModule(H5Module.class).getIntegralManager().addIntegral(IH5IntegralManager.TYPE.ADD_STOCK);
            }

            SelfStockManager.getInstance().removeSelfStock(code, false);
            boolean hasSavedStock = presenter.refreshData(isForeignGroup);

            // After deletion the add-stock hint appears if no saved stock is left.
            addStockLayout.setVisibility(hasSavedStock ? View.GONE : View.VISIBLE);
            presenter.requestVisibleQuotes();
        }
        else if (action.equals("STOCK_GROUP"))
        {
            // 添加到自选股分组
            SelfStockImporter selfStockImporter = new SelfStockImporter(mActivity, new Handler()
            {

                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    // Ignores other message types and messages arriving after the activity began
                    // finishing.
                    if ((msg.what == SelfStockImporter.MSG_ADD_DONE || msg.what == SelfStockImporter.MSG_GROUP_CREATED)
                            && mActivity != null && !mActivity.isFinishing())
                    {
                        if (msg.what == SelfStockImporter.MSG_GROUP_CREATED)
                        {
                            // A newly created group makes the parent group fragment reload its
                            // tabs; a finished add refreshes this table instead.
                            Fragment fragment = getParentFragment();
                            if (fragment != null && fragment instanceof SelfStockGroupFragment)
                            {
                                ((SelfStockGroupFragment) fragment).reloadGroups("");
                            }
                        }
                        else
                        {
                            boolean hasSavedStock = presenter.refreshData(isForeignGroup);

                            addStockLayout.setVisibility(hasSavedStock ? View.GONE : View.VISIBLE);
                            presenter.requestVisibleQuotes();
                        }
                    }
                }
            });
            // The last argument is true when the user is logged out.
            selfStockImporter.addStock(code, name, true, !AccountManager.isLogin());
        }
        else if (action.equals("STOCK_LIST"))
        {
            Intent intent = new Intent();
            intent.setClassName(mActivity, "com.elveza.android.stocktable.activity.SelfStockManagerActivity");
            intent.putExtra("selectedIndex", 0);
            startActivity(intent);
        }
        else if (action.equals("MORE_STOCK_CHAT"))
        {
            EMLogEvent.w(mActivity.getApplicationContext(), "");

            // Copies each row with a non-empty code and name into a new Stock list under the list
            // lock, then opens the chart page with that list and the long-pressed code; an empty
            // list opens nothing.
            ArrayList<StockInfo> data = presenter.getAdapterStocks(false);
            if (data != null)
            {
                ArrayList<Stock> list;
                synchronized (data)
                {
                    int size = data.size();
                    if (size == 0)
                    {
                        return;
                    }

                    list = new ArrayList<Stock>(size);
                    for (int i = 0; i < size; i++)
                    {
                        StockInfo stock = data.get(i);
                        if (stock != null)
                        {
                            String codeWithMarket = stock.getCodeWithMarket();
                            String name2 = stock.getName();
                            if (!StringUtils.isEmpty(codeWithMarket) && !StringUtils.isEmpty(name2))
                            {
                                list.add(new Stock(codeWithMarket, name2));
                            }
                        }
                    }
                }

                Intent intent = new Intent();
                intent.setClass(mActivity, SelfStockChartActivity.class);
                intent.putExtra("KEY_STOCK_LIST", list);
                intent.putExtra("key_current_stock_code", code);
                mActivity.startActivity(intent);
            }
        }
        else if (action.equals("BUY") || action.equals("SELL"))
        {
            EMLogEvent.w(mActivity.getApplicationContext(),
                    action.equals("SELL") ? "fx.popmenu.sell" : "fx.popmenu.buy");
            // A last sale of 0 or less blocks trading and shows a toast instead.
            if (lastSale > 0)
            {
                Bundle bundle = new Bundle();
                bundle.putString("stock_code", StockCodeUtil.getPureCode(code));
                bundle.putString("stock_name", name);
                bundle.putString("stock_market", StockCodeUtil.getMarketCode(code));
                // Tab 0 opens on buy and tab 1 on sell.
                bundle.putInt("tab_position", action.equals("BUY") ? 0 : 1);
                bundle.putString("islogin", "1");
                // HK and GGT codes use the open overload with an extra string argument; other
                // codes use the three-argument form.
                if (StockCodeUtil.isHkStock(code))
                {
                    ModuleRouter.open(mActivity, AppModuleConstants.TRADE_PAGE, "", bundle);
                }
                else if (StockCodeUtil.isGgtStock(code))
                {
                    ModuleRouter.open(mActivity, AppModuleConstants.TRADE_PAGE, "", bundle);
                }
                else
                {
                    ModuleRouter.open(mActivity, AppModuleConstants.TRADE_PAGE, bundle);
                }
            }
            else
            {
                Toast.makeText(mActivity, "停牌股票不能进行买卖操作", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Own groups only: triggers a quote refresh, then reloads the group with the caller's flag,
     * which is separate from the isForeignGroup field, and sets the add-stock hint from the
     * result.
     */
    public void updateSelfStockState(boolean isForeign)
    {
        if (!isForeignGroup)
        {
            // 触发股票报价刷新
            RefreshScheduler.getInstance().triggerRefresh();
            if (presenter.reloadGroup(isForeign))
            {
                addStockLayout.setVisibility(View.GONE);
            }
            else
            {
                addStockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exposes the presenter to outside callers such as the parent fragment.
     */
    public SelfStockHQTablePresenter getPresenter()
    {
        return presenter;
    }

}
