/*
 * Runs the third-market home page: a title bar that fades in over a banner, a pull-to-refresh
 * scroll area, a grid of eight shortcut cells, and a market summary followed by three company
 * lists. The summary and lists are drawn by renderHomeData from one JSON payload. That payload
 * comes either from the copy cached in preferences at startup or from an EventBus HomeEvent of
 * type 301. A Timer re-requests the data every 600 seconds. A pull on the page re-requests it as
 * well and also refreshes the home modules. Those modules are created from HomeModuleManager, and
 * the fragment forwards its lifecycle and skin changes to each of them.
 */
package com.elveza.android.thirdmarket.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.BaseFragment;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.ui.home.HomeAdScheduler;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.impl.BannerAdModule;
import com.elveza.android.berlin.ui.home.provider.HomeModule;
import com.elveza.android.berlin.ui.home.provider.HomeModuleCallback;
import com.elveza.android.news.thirdmarket.ui.MeasuredGridView;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.thirdmarket.activity.MarketGuidanceActivity;
import com.elveza.android.news.thirdmarket.activity.TZBDActivity;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.thirdmarket.activity.OtherWebViewActivity;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;
import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.thirdmarket.b.a.JsonUtils;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.ptrlayout.base.PtrHeaderView;
import com.elveza.android.ui.ptrlayout.indicator.PtrIndicator;
import com.elveza.android.util.ActionMenu;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.flow.FlowApiImpl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * The fragment is the HomeModuleCallback given to every module it creates, so a module's
 * visibility change comes back through onModuleStateChanged. It is also the click listener for the
 * statistic rows and both "more" links. Its resources are paired across lifecycle calls: EventBus,
 * the module views and the handler work live from onCreateView to onDestroyView, while the refresh
 * timer lives from initData to onDestroy.
 */
@SuppressLint("LongLogTag")
public class NewThirdMarketHomeFragment extends BaseFragment implements View.OnClickListener, HomeModuleCallback {

    private RelativeLayout totalHandOutLayout;
    private TextView totalHandNumLabel;
    private TextView totalHandNum;
    private RelativeLayout negotiatingLayout;
    private TextView negotiatingTransferLabel;
    private TextView negotiatingTransferNum;
    private RelativeLayout marketMakingLayout;
    private TextView marketMakingTransferLabel;
    private TextView marketMakingNum;
    private RelativeLayout currentHandOutLayout;
    private TextView currentHandOutLabel;
    private TextView currentHandOutNum;
    private RelativeLayout currentNegotiatingLayout;
    private TextView currentNegotiatingLabel;
    private TextView currentNegotiatingNum;
    private RelativeLayout appAndWaitingLayout;
    private TextView appAndWaitingLabel;
    private TextView appAndWaitingNum;
    private TextView transactionStaTime;
    private RelativeLayout transactionStockLayout;
    private TextView transactionStockNum;
    private RelativeLayout tranMoneyLayout;
    private TextView tranMoneyNum;
    private RelativeLayout transactionNumsLayout;
    private TextView transactionNum;
    private RelativeLayout priceChangeRatioLayout;
    private TextView priceChangeRatioNum;
    private RelativeLayout priceEarningRatioLayout;
    private TextView priceEarningRatioNum;
    private RelativeLayout turnoverRatioLayout;
    private TextView turnoverRatioNum;
    private ImageView handProIcon;
    private TextView handProName;
    private TextView handProTime;
    private TextView handProMore;
    private TextView companyName;
    private TextView hostBrokerageName;
    private TextView investType;
    private LinearLayout handProContainer;
    private LinearLayout handProLayout;
    private ImageView marketProIcon;
    private TextView marketProName;
    private TextView marketProTime;
    private TextView marketProCompanyName;
    private TextView promInfo;
    private TextView marketTotal;
    private LinearLayout marketProContainer;
    private LinearLayout marketProLayout;
    private ImageView addProIcon;
    private TextView addProName;
    private TextView addProTime;
    private TextView addProMore;
    private TextView addCompanyName;
    private TextView addProProgress;
    private TextView addPrice;
    private LinearLayout addProContainer;
    private TextView loadBottomLabel;
    /**
     * Fires refreshTask 600 000 ms after scheduling and again every 600 000 ms. initData creates
     * it at most once per fragment instance, and onDestroy cancels it.
     */
    private Timer refreshTimer;
    private PlateGridAdapter plateAdapter;
    private UserClickDbHelper thirdMarketDbHelper;
    /**
     * Raw screen Y of the latest ACTION_MOVE. It is compared with startTouchY to detect an upward
     * swipe at the bottom of the scroll view.
     */
    int currentTouchY;

    private String pageParam1;
    private String pageParam2;

    private View rootView;
    private Activity hostActivity;
    private TitleBarHolder titleBar;
    private EMPtrLayout ptrLayout;
    private NestedScrollView scrollView;       // 外层滚动布局
    private int statusBarHeight;
    private int titleBarHeight;
    private int titleBarColor;
    private LinearLayout titleBarGroup; // 包裹标题栏
    private ActionMenu plusPopup;
    /**
     * Records which title bar style was applied last. updateTitleBarAlpha uses it so it swaps
     * drawables only when the scroll crosses the fade line, not on every scroll event.
     */
    private boolean titleTransparent = true;
    /**
     * True only while the banner module reports visible content. In that state the title bar
     * overlays the banner and fades with scroll and pull. After construction, only
     * refreshTitleBarStyle and onModuleStateChanged change it.
     */
    private boolean atTop = true;
    /**
     * Read once in initTitleBar. When it is true, the status bar height is added to every offset
     * that the title bar covers.
     */
    private boolean translucentSupported; // 是否支持沉浸式状态栏
    private ImageView advertiseImage;
    // 市场导航
    private MeasuredGridView selectTypeGrid;
    private ImageView handStaIcon;
    private TextView handStaName;
    private TextView handStaTime;
    /**
     * Modules kept by addModuleViews, in creation order. The loops near the end of the class send
     * each one resume, pause, refresh, reskin and destroy calls, and destroyModules empties the
     * list.
     */
    private List<HomeModule> moduleViews = new ArrayList<>();
    /**
     * Runs the delayed second batch of modules and the refresh check. onDestroyView removes all of
     * its pending work.
     */
    private Handler handler = new Handler();
    private boolean pendingLoad = false;
    private long createTime = System.currentTimeMillis();

    /**
     * Flat map parsed from FirstPartList of the latest payload. Every renderHomeData call replaces
     * it; the listing counts are read from it.
     */
    private Map<String, Object> firstPartData = new HashMap<String, Object>();

    /**
     * Flat map parsed from FivePartList. It supplies the trading date and the six trading
     * statistics.
     */
    private Map<String, Object> fivePartData = new HashMap<String, Object>();

    /**
     * Rows of SecondPartList. The row click listeners read this field at tap time, so after a
     * later render a stored index refers to the new list.
     */
    private List<Map<String, Object>> secondPartItems = new ArrayList<Map<String, Object>>();

    /**
     * Rows of ThirdPartList. The row and search-button listeners look items up here by tag index
     * when tapped.
     */
    private List<Map<String, Object>> thirdPartItems = new ArrayList<Map<String, Object>>();

    /**
     * Rows of FourPartList, looked up by tag index the same way as the other two lists.
     */
    private List<Map<String, Object>> fourPartItems = new ArrayList<Map<String, Object>>();

    /**
     * Runs on the Timer's own background thread, so it only posts a message. refreshHandler
     * performs the request on its own looper.
     */
    private TimerTask refreshTask = new TimerTask() {
        public void run() {
            refreshHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the fragment. Every message, whatever its what value, triggers
     * requestIndexInfo.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestIndexInfo();
        }

    };
    /**
     * The order here is the grid order. Cell n shows icon n and label n, and a tap on cell n runs
     * case n of the switch in bindListeners, so all three must be reordered together.
     */
    private int[] plateIcons = {R.drawable.thirdmarket_fen_ceng_da_biao, R.drawable.thirdmarket_fen_hong,
            R.drawable.thirdmarket_private_add_icon, R.drawable.thirdmarket_three_funds_icon,
            R.drawable.thirdmarket_finantion_report_icon, R.drawable.thirdmarket_markrt_making_icon,
            R.drawable.thirdmarket_invest_read_icon, R.drawable.thirdmarket_data_centrol};
    /**
     * One label per icon. PlateGridAdapter indexes this array with positions up to
     * plateIcons.length - 1, so it must not be shorter than plateIcons.
     */
    private String[] plateNames = {"分层达标", "分红", "定向增发", "三板基金", "财务播报", "做市商", "投资必读", "数据中心"};
    /**
     * Raw screen Y at ACTION_DOWN. It is the reference point for deciding whether the finger has
     * moved up.
     */
    int startTouchY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the listeners built in initTitleBar have a Context for the search intent.
        this.hostActivity = this.getActivity();
        // Both params stay null when the fragment is created without arguments.
        if (getArguments() != null) {
            pageParam1 = getArguments().getString("param1");
            pageParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Description:初始化标题栏
     */
    private void initTitleBar() {
        // Caches the status bar height, title bar height and title color in fields. The scroll and
        // pull handlers read these later instead of measuring again.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        titleBarColor = SkinManager.getSkin().getColor(R.color.title_bar_bg);
        titleBarGroup = (LinearLayout) rootView.findViewById(R.id.title_bar_group);
        titleBar = new TitleBarHolder((LinearLayout) rootView.findViewById(R.id.home_titlebar));
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        // Logs the tap, then opens the search screen by class name with selectIndex 0.
        titleBar.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "jgg.nav.search");
                Intent intent = new Intent();
                intent.setClassName(hostActivity, "com.elveza.android.berlin.activity.SearchActivity");
                intent.putExtra("selectIndex", 0);
                startActivity(intent);
            }
        });
        titleBar.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "jgg.nav.plus");
                // The menu is built on the first tap only, so its items are the remote plus-menu
                // config as it stood then. Later taps reuse the same menu.
                if (plusPopup == null) {
                    plusPopup = new ActionMenu(getActivity());
                    plusPopup.setDirection("top");
                    plusPopup.setItems(RemoteConfigManager.getInstance().getPlusPopWindowItems());
                    plusPopup.setPageName("page.shouye");
                    plusPopup.setEventName("jgg.nav.plus");
                }
                plusPopup.show(titleBar.plusButton);
            }
        });
        // Hidden, but it still gets a listener. If the button is ever shown, a tap requires the
        // host to be a HomeActivity, because the host is cast and switched to tab 4.
        titleBar.meButton.setVisibility(View.GONE);
        titleBar.meButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.selectTabAndSwitch(4);
            }
        });
        // Gives both icon buttons the same 5 dp inner padding on every side.
        int padding = DensityUtil.dp2px(5.0F);
        titleBar.meButton.setPadding(padding, padding, padding, padding);
        titleBar.plusButton.setPadding(padding, padding, padding, padding);
        titleBar.meButton.setContentDescription("exampleapp://message/count?type=guba_atme_zt|guba_atme_pl|guba_cme|guba_praiseme_hf|guba_praiseme_zt#2,2");
        // The bar starts opaque. It turns transparent only after onModuleStateChanged finds
        // visible banner content.
        applyOpaqueTitleBar();
        // A host that is not a BaseActivity is treated as not supporting a translucent status bar.
        translucentSupported = (getActivity() instanceof BaseActivity) ? ((BaseActivity) getActivity()).isTranslucentSupport() : false;
        if (translucentSupported) {
            // The placeholder takes the status bar height and the title color, so the bar's color
            // continues under the translucent status bar.
            View statusBarHolder = rootView.findViewById(R.id.status_bar_holder);
            statusBarHolder.getLayoutParams().height = statusBarHeight;
            statusBarHolder.setBackgroundColor(SkinManager.getSkin().getColor(R.color.title_bar_bg));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so onEvent receives HomeEvent posts
        // only while the view exists.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.thirdmarket_home_fragment, container, false);
        // The order matters: initViews binds the views that initData fills, and bindListeners
        // attaches listeners to those same views.
        initViews();
        initData();
        bindListeners();
        return rootView;
    }

    /**
     * initTitleBar comes first because the pull header and onModuleStateChanged read titleBarGroup,
     * the bar heights and translucentSupported. loadHomeModules comes after initPullRefresh
     * because onModuleStateChanged reads ptrLayout.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        initTitleBar();
        initPullRefresh();
        loadHomeModules();
        // 获取广告位
        advertiseImage = (ImageView) rootView.findViewById(R.id.ivAdvertise);
        // Grid of the eight shortcut cells. initData sets its adapter and bindListeners sets its
        // item click listener.
        selectTypeGrid = (MeasuredGridView) rootView.findViewById(R.id.gvSelectType);
        handStaIcon = (ImageView) rootView.findViewById(R.id.ivHandStaIcon);
        handStaName = (TextView) rootView.findViewById(R.id.tvHandStaName);
        handStaTime = (TextView) rootView.findViewById(R.id.tvHandStaTime);
        totalHandOutLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTotalHandOut);
        totalHandNumLabel = (TextView) rootView.findViewById(R.id.tvTotalHandNumName);
        totalHandNum = (TextView) rootView.findViewById(R.id.tvTotalHandNum);
        negotiatingLayout = (RelativeLayout) rootView.findViewById(R.id.layoutNegotiating);
        negotiatingTransferLabel = (TextView) rootView.findViewById(R.id.tvNegotiatingTransfer);
        negotiatingTransferNum = (TextView) rootView.findViewById(R.id.tvNegotiatingTransferNum);
        marketMakingLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMarketMaking);
        marketMakingTransferLabel = (TextView) rootView.findViewById(R.id.tvMarketMakingTransfer);
        marketMakingNum = (TextView) rootView.findViewById(R.id.tvMarketMakingNum);
        currentHandOutLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCurrentHandOut);
        currentHandOutLabel = (TextView) rootView.findViewById(R.id.tvCurrentHandOut);
        currentHandOutNum = (TextView) rootView.findViewById(R.id.tvCurrentHandOutNum);
        currentNegotiatingLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCurrentNegotial);
        currentNegotiatingLabel = (TextView) rootView.findViewById(R.id.tvCurrentNegotialMaking);
        currentNegotiatingNum = (TextView) rootView.findViewById(R.id.tvCurrentNegotialNum);
        appAndWaitingLayout = (RelativeLayout) rootView.findViewById(R.id.layoutAppAndWaiting);
        appAndWaitingLabel = (TextView) rootView.findViewById(R.id.appAndWaitingHandOut);
        appAndWaitingNum = (TextView) rootView.findViewById(R.id.tvAppAndWaitingNum);
        transactionStaTime = (TextView) rootView.findViewById(R.id.tvTransactionStaTime);
        transactionStockLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTransactionStock);

        transactionStockNum = (TextView) rootView.findViewById(R.id.tvTransactionStockNum);

        tranMoneyLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTranMoney);

        tranMoneyNum = (TextView) rootView.findViewById(R.id.tvTranMoneyNum);

        transactionNumsLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTransactionNums);

        transactionNum = (TextView) rootView.findViewById(R.id.tvTransactionNum);

        priceChangeRatioLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPriceChangeRatio);

        priceChangeRatioNum = (TextView) rootView.findViewById(R.id.tvPriceChangeRatioNum);

        priceEarningRatioLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPriceEarningRatio);
        priceEarningRatioNum = (TextView) rootView.findViewById(R.id.tvPriceEarningRatioNum);

        turnoverRatioLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTurnoverRatio);
        turnoverRatioNum = (TextView) rootView.findViewById(R.id.tvTurnoverRatioNum);

        handProIcon = (ImageView) rootView.findViewById(R.id.ivHandProIcon);
        handProName = (TextView) rootView.findViewById(R.id.tvHandProName);
        handProTime = (TextView) rootView.findViewById(R.id.tvHandProTime);
        handProMore = (TextView) rootView.findViewById(R.id.tvHandProMore);

        companyName = (TextView) rootView.findViewById(R.id.tvCompanyName);

        hostBrokerageName = (TextView) rootView.findViewById(R.id.tvHostBrokerageName);

        investType = (TextView) rootView.findViewById(R.id.tvInvestType);
        handProContainer = (LinearLayout) rootView.findViewById(R.id.layoutHandProCon);
        handProLayout = (LinearLayout) rootView.findViewById(R.id.layoutHandPro);
        marketProIcon = (ImageView) rootView.findViewById(R.id.ivMarketProIcon);
        marketProName = (TextView) rootView.findViewById(R.id.tvMarketProName);
        marketProTime = (TextView) rootView.findViewById(R.id.tvMarketProTime);
        marketProCompanyName = (TextView) rootView.findViewById(R.id.tvMarCompanyName);
        promInfo = (TextView) rootView.findViewById(R.id.tvPromInfo);

        marketTotal = (TextView) rootView.findViewById(R.id.tvMarketTotal);
        marketProContainer = (LinearLayout) rootView.findViewById(R.id.layoutMarketProCon);
        marketProLayout = (LinearLayout) rootView.findViewById(R.id.layoutMarketPro);

        addProIcon = (ImageView) rootView.findViewById(R.id.ivAddProIcon);
        addProName = (TextView) rootView.findViewById(R.id.tvAddProName);
        addProTime = (TextView) rootView.findViewById(R.id.tvAddProTime);
        addProMore = (TextView) rootView.findViewById(R.id.tvAddProMore);

        addCompanyName = (TextView) rootView.findViewById(R.id.tvAddCompanyName);
        addProProgress = (TextView) rootView.findViewById(R.id.tvProProgress);
        addPrice = (TextView) rootView.findViewById(R.id.tvAddPrice);
        addProContainer = (LinearLayout) rootView.findViewById(R.id.layoutAddProCon);
        // Hint at the foot of the page. The scroll view's touch listener shows it while the user
        // keeps swiping up at the very bottom.
        loadBottomLabel = (TextView) rootView.findViewById(R.id.tvLoadBottom);
    }

    /**
     * Description:下拉刷新
     */
    private void initPullRefresh() {
        ptrLayout = (EMPtrLayout) rootView.findViewById(R.id.ptr_frame_layout);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // A keep duration of zero makes the header retract as soon as refreshComplete runs.
        ptrLayout.setDurationToKeepheaderAfterRefreshComplete(0);
        ptrLayout.setPullRefreshEnabled(true);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.home_scrollview);
        // 滚动时，修改标题栏透明度
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only forwards the vertical offset. Every decision about the title bar style is
                // made in updateTitleBarAlpha.
                updateTitleBarAlpha(scrollY);
            }
        });
        // Only position changes matter to this header handler; its other four callbacks do
        // nothing.
        ptrLayout.addPtrUIHandler(new PtrHeaderView() {
            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean shouldRefresh, byte status, PtrIndicator ptrIndicator) {
                // Acts only when the title bar overlays the banner. Otherwise the bar stays opaque
                // and pulling does not change it.
                if (atTop) {
                    // This holds while the keep offset still equals the header height, as it does
                    // before this block first changes it. The offset is then enlarged by the title
                    // bar height, plus the status bar height when translucent, so the loading
                    // header stays visible below the overlaying bar.
                    if (ptrLayout.getHeaderHeight() == ptrLayout.getOffsetToKeepHeaderWhileLoading()) {
                        ptrLayout.setOffsetToKeepHeaderWhileLoading(translucentSupported ? (ptrLayout.getHeaderHeight() + titleBarHeight + statusBarHeight) : (ptrLayout.getHeaderHeight() + titleBarHeight));
                    }
                    // Example: header 150, title bar 144 and status bar 72 with translucency give
                    // a totalHeight of 366.
                    int totalHeight = ptrLayout.getHeaderHeight() + titleBarHeight;
                    if (translucentSupported) {
                        totalHeight += statusBarHeight;
                    }
                    if (ptrIndicator.getCurrentPosY() <= totalHeight) {
                        // Example: with totalHeight 366 and a pull position of 183, percent is 0.5
                        // and blendColor puts alpha 127 over the title color. Any position past
                        // totalHeight gives a fully opaque bar.
                        float percent = Math.min(1, (float) ptrIndicator.getCurrentPosY() / (float) (totalHeight));
                        titleBarGroup.setBackgroundColor(blendColor(percent, titleBarColor));
                    } else if (ptrIndicator.getCurrentPosY() > totalHeight) {
                        titleBarGroup.setBackgroundColor(blendColor(1.0f, titleBarColor));
                    }
                }

            }

            @Override
            public void onUIReset(PtrFrameLayout ptrLayout) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout ptrLayout) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout ptrLayout, boolean toSimple) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout ptrLayout) {
            }
        });
        ptrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the market data, asks every module to refresh, and arms the 5 s
                // check. Nothing else in this class calls refreshComplete, so only that check
                // dismisses the header.
                EMLogEvent.w(getContext(), "jgg.shuaxin");
                requestIndexInfo();
                refreshModules();
                scheduleRefreshCheck();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to every module kept so far. The second batch is included only once its
        // 500 ms delay has run.
        resumeModules();
        // Gets the helper here if initData has not already set it.
        if (thirdMarketDbHelper == null) {
            thirdMarketDbHelper = UserClickDbHelper.getInstance(getActivity());
        }
        // Each resume records a visit to this page, under the first-page string, in the writable
        // click database.
        ClickTracker.recordClick(
                getResources().getString(R.string.firstPage),
                "NEEQC://Homepage_ANDROID",
                thirdMarketDbHelper.getWritableDatabase());
        // Starts the ad interval under the same key that onDestroyView unregisters.
        HomeAdScheduler.getInstance().start("ad_interval_handler");
        // Resets the title bar on every return to the page; see refreshTitleBarStyle.
        refreshTitleBarStyle();
    }

    /**
     * Forces the opaque style on every resume. atTop becomes true again only when
     * onModuleStateChanged finds the banner content shown.
     */
    private void refreshTitleBarStyle() {
        //重新检测titleBar的状态
        atTop = false;
        // Leaves the bar opaque until a later banner state change sets atTop again and switches it
        // to transparent.
        applyOpaqueTitleBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume for the modules only. The ad scheduler is not stopped here; it is
        // released in onDestroyView.
        pauseModules();
    }

    /**
     * Description:初始化数据
     */
    public void initData() {
        thirdMarketDbHelper = UserClickDbHelper.getInstance(getActivity());
        // The adapter has no data of its own; it reads plateIcons and plateNames directly.
        plateAdapter = new PlateGridAdapter();
        selectTypeGrid.setAdapter(plateAdapter);
        plateAdapter.notifyDataSetChanged();
        // A TimerTask can be scheduled only once, so the timer is made once per fragment instance.
        // When the view is recreated, the existing schedule keeps running.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // First run 600 000 ms from now, then every 600 000 ms. Each run ends in
            // requestIndexInfo on refreshHandler's looper.
            refreshTimer.schedule(refreshTask, 600L * 1000, 600L * 1000);
        }
        // Shows the last saved payload before any new data arrives. Flag -1 stops renderHomeData
        // from writing the same text back.
        String jsonStr = PrefsUtil.getString("homedata", null);
        if (!TextUtils.isEmpty(jsonStr)) {
            renderHomeData(jsonStr, -1);
        }
        // This call renders nothing itself. Apart from the cached copy above, data reaches the
        // screen only through onEvent's type 301.
        requestIndexInfo();
    }

    /**
     * Description:绑定监听事件
     */
    private void bindListeners() {
        // All twelve statistic rows and both "more" links are routed to onClick below.
        transactionStockLayout.setOnClickListener(this);
        tranMoneyLayout.setOnClickListener(this);
        transactionNumsLayout.setOnClickListener(this);
        priceChangeRatioLayout.setOnClickListener(this);
        priceEarningRatioLayout.setOnClickListener(this);
        turnoverRatioLayout.setOnClickListener(this);
        totalHandOutLayout.setOnClickListener(this);
        negotiatingLayout.setOnClickListener(this);
        marketMakingLayout.setOnClickListener(this);
        currentHandOutLayout.setOnClickListener(this);
        currentNegotiatingLayout.setOnClickListener(this);
        appAndWaitingLayout.setOnClickListener(this);
        handProMore.setOnClickListener(this);
        addProMore.setOnClickListener(this);
        selectTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases 0 and 1 open the same guidance screen, told apart by the type extra. Cases
                // 2 to 5 open the web view with a fixed address and a title string. Case 7 sets
                // the news flag on the host before switching it to tab 1.
                switch (position) {
                    case 0:
                        Intent fengcengdabiao = new Intent(getActivity(), MarketGuidanceActivity.class);
                        fengcengdabiao.putExtra("title", getString(com.elveza.android.news.R.string.fencengdabiao));
                        fengcengdabiao.putExtra("type", 0);
                        startActivity(fengcengdabiao);
                        break;
                    case 1:
                        Intent fenhong = new Intent(getActivity(), MarketGuidanceActivity.class);
                        fenhong.putExtra("title", getString(com.elveza.android.news.R.string.fenhong));
                        fenhong.putExtra("type", 1);
                        startActivity(fenhong);
                        break;
                    case 2:
                        Intent otherIntent = new Intent(getActivity(), OtherWebViewActivity.class);
                        otherIntent.putExtra("url", "http://stockapp.example:8080/MobileStock/ThirdBoard/PrivateAdd?code=1&tab=1&title=定向增发");
                        otherIntent.putExtra("title", getResources().getString(R.string.privateAdd));
                        startActivity(otherIntent);
                        break;
                    case 3:
                        Intent threfundsInten = new Intent(getActivity(), OtherWebViewActivity.class);
                        threfundsInten.putExtra("url", "http://stockapp.example:8080/MobileStock/ThirdBoard/FundList?code=1&tab=1&title=三版基金");
                        threfundsInten.putExtra("title", getResources().getString(R.string.thirdFunds));
                        startActivity(threfundsInten);
                        break;
                    case 4:
                        Intent finantialReportInten = new Intent(getActivity(), OtherWebViewActivity.class);
                        finantialReportInten.putExtra("url", "http://stockapp.example:8080/MobileStock/InterfaceInfor/GetCBBB");
                        finantialReportInten.putExtra("title", getResources().getString(R.string.finantialReport));
                        startActivity(finantialReportInten);
                        break;
                    case 5:
                        Intent makingMarketInten = new Intent(getActivity(), OtherWebViewActivity.class);
                        makingMarketInten.putExtra("url", "http://stockapp.example:8080/MobileStock/ThirdBoard/MakertMakerList?code=1&title=做市商");
                        makingMarketInten.putExtra("title", getResources().getString(R.string.makingMarket));
                        startActivity(makingMarketInten);
                        break;
                    case 6:
                        Intent readintent = new Intent(getActivity(), TZBDActivity.class);
                        startActivity(readintent);
                        break;
                    case 7:
                        ((HomeActivity) getActivity()).setNewsCurrentFlag(true);
                        ((HomeActivity) getActivity()).selectTabFromClick(1);
                        break;
                }
            }

        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, MOVE and UP are handled here; every other action falls through with
                // no effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //记录手指按下时的Y轴坐标
                        startTouchY = (int) event.getRawY();
                        break;
                    // The bottom test needs an exact match: scroll offset plus visible height
                    // minus both paddings must equal the child's height. Example: child 3000, view
                    // 1200 with no padding and scrollY 1800 gives 3000, so the hint shows once the
                    // current Y is above the start Y.
                    case MotionEvent.ACTION_MOVE:
                        //记录手指移动时的Y轴坐标
                        currentTouchY = (int) event.getRawY();
                        //已滚动到最底部且手指向上滑动时，显示底部提示
                        if (scrollView.getScrollY() + scrollView.getHeight() -
                                scrollView.getPaddingTop() - scrollView.getPaddingBottom() == scrollView.getChildAt(0).getHeight()
                                && startTouchY - currentTouchY > 0) {
                            loadBottomLabel.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger always hides the hint again.
                        loadBottomLabel.setVisibility(View.GONE);
                        break;
                }
                // Returning false lets the scroll view go on handling the gesture itself.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch compares the view id; a view whose id matches none of them does nothing.
        if (id == R.id.tvHandProMore) {
            Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
            intent.putExtra("url", "http://stockapp.example:8080/MobileStock/ThirdBoard/ListingTips");
            intent.putExtra("title", getResources().getString(R.string.handPro));
            startActivity(intent);
        } else if (id == R.id.tvAddProMore) {
            //增发公司列表
            Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
            intent.putExtra("url", "http://stockapp.example:8080/MobileStock/ThirdBoard/PrivateAdd?code=1&tab=1&title=定向增发");
            intent.putExtra("title", getResources().getString(R.string.privateAdd));
            startActivity(intent);
        } else if (id == R.id.layoutTotalHandOut) {
            // These three rows require a HomeActivity host, because the quote pages are opened
            // through it.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.openQuotePage(10100);
        } else if (id == R.id.layoutNegotiating) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.openQuotePage(10300);
        } else if (id == R.id.layoutMarketMaking) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.openQuotePage(10200);
        } else if (id == R.id.layoutCurrentHandOut) {
            // Uses the section's Y relative to its parent as the scroll target. The next branch
            // does the same for the market section.
            scrollView.smoothScrollTo(0, (int) (handProLayout.getY()));
        } else if (id == R.id.layoutCurrentNegotial) {
            scrollView.smoothScrollTo(0, (int) (marketProLayout.getY()));
        } else if (id == R.id.layoutAppAndWaiting) {
            //申请待挂牌
            Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.appAndWaitingHandOut));
            intent.putExtra("url", "http://stockapp.example:8080/MobileStock/ThirdBoard/GetSQDGT");
            startActivity(intent);
        } else if (id == R.id.layoutTransactionStock) {
            // The six trading-statistic rows all act as a tap on the total listing row, so each
            // ends in that row's openQuotePage call.
            totalHandOutLayout.performClick();
        } else if (id == R.id.layoutTranMoney) {
            totalHandOutLayout.performClick();
        } else if (id == R.id.layoutTransactionNums) {
            totalHandOutLayout.performClick();
        } else if (id == R.id.layoutPriceChangeRatio) {
            totalHandOutLayout.performClick();
        } else if (id == R.id.layoutPriceEarningRatio) {
            totalHandOutLayout.performClick();
        } else if (id == R.id.layoutTurnoverRatio) {
            totalHandOutLayout.performClick();
        }
    }

    /**
     * Description:请求大盘数据
     */
    protected void requestIndexInfo() {
        // Called from initData, the timer handler and pull-to-refresh. It only starts the fetch.
        FlowApiImpl.getInstance().fetchOldFlowItem("http://stockapp.example:8080/MobileStock/ThirdBoard/GetIndexInfo");
    }

    /**
     * EventBus calls this by its method name. Only type 301 is handled: its data must be the JSON
     * text of the home payload, which is rendered and, with flag 1, saved. Every other type is
     * ignored.
     */
    public void onEvent(HomeEvent evnet) {
        switch (evnet.type) {
            case 301:
                String jsonStr = (String) evnet.data;
                renderHomeData(jsonStr, 1);
                break;
        }
    }

    private void scheduleRefreshCheck() {
        // Removing first keeps a single pending check, so a second pull within 5 s restarts the
        // countdown instead of adding another check.
        handler.removeCallbacks(refreshCheckTask);
        handler.postDelayed(refreshCheckTask, 5 * 1000);
    }

    private Runnable refreshCheckTask = new Runnable() {

        @Override
        public void run() {
            // The posted runnable can run after the fragment is no longer attached. It returns
            // early in that case and leaves ptrLayout alone.
            if (!NewThirdMarketHomeFragment.this.isAdded() || isDetached() || isRemoving()) {
                return;
            }
            // Completes only if the header is still refreshing.
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
        }
    };

    /**
     * Description:展示首页的视图
     */
    private void renderHomeData(String jsonStr, int flag) {
        // Only flag 1, meaning fresh event data, is saved under the same key that initData reads.
        // The cached render passes -1.
        if (flag == 1) {
            PrefsUtil.putString("homedata", jsonStr);
        }

        // Each call replaces all five holders with what the parser returns for its key.
        firstPartData = JsonUtils.parseNestedMap(jsonStr, "FirstPartList");

        secondPartItems = JsonUtils.parseMapList(jsonStr, "SecondPartList");

        thirdPartItems = JsonUtils.parseMapList(jsonStr, "ThirdPartList");

        fourPartItems = JsonUtils.parseMapList(jsonStr, "FourPartList");

        fivePartData = JsonUtils.parseNestedMap(jsonStr, "FivePartList");

        // Each summary value is written only when it is non-empty. A value that is missing or
        // empty in the payload leaves the view's previous text in place.
        String transactionStaTimeStr = ThirdMarketUtils.toSafeString(fivePartData.get("TDATE"));
        if (!TextUtils.isEmpty(transactionStaTimeStr)) {
            transactionStaTime.setText(transactionStaTimeStr);
        }
        String transMoneyStr = ThirdMarketUtils.toSafeString(fivePartData.get("TRADETOTALCOUNT"));
        if (!TextUtils.isEmpty(transMoneyStr)) {
            transactionStockNum.setText(transMoneyStr);
        }
        String transNumberStr = ThirdMarketUtils.toSafeString(fivePartData.get("SUMAMOUNT"));
        if (!TextUtils.isEmpty(transNumberStr)) {
            tranMoneyNum.setText(transNumberStr);
        }
        String transGPStr = ThirdMarketUtils.toSafeString(fivePartData.get("SUMVOLUMN"));
        if (!TextUtils.isEmpty(transGPStr)) {
            transactionNum.setText(transGPStr);
        }
        String zdfNumStr = ThirdMarketUtils.toSafeString(fivePartData.get("SUMCHG"));
        if (!TextUtils.isEmpty(zdfNumStr)) {
            priceChangeRatioNum.setText(zdfNumStr);
        }
        String syzNumStr = ThirdMarketUtils.toSafeString(fivePartData.get("SUMPE"));
        if (!TextUtils.isEmpty(syzNumStr)) {
            priceEarningRatioNum.setText(syzNumStr);
        }
        String hsNumStr = ThirdMarketUtils.toSafeString(fivePartData.get("SUMTURN"));
        if (!TextUtils.isEmpty(hsNumStr)) {
            turnoverRatioNum.setText(hsNumStr);
        }
        // The listing date and the six listing counts come from FirstPartList and follow the same
        // rule: empty values leave the old text.
        String handStaTimeStr = ThirdMarketUtils.toSafeString(firstPartData.get("TDATE"));
        if (!TextUtils.isEmpty(handStaTimeStr)) {
            handStaTime.setText(handStaTimeStr);
        }
        String handNumStr = ThirdMarketUtils.toSafeString(firstPartData.get("TOTALLISTINGCOUNT"));
        if (!TextUtils.isEmpty(handNumStr)) {
            totalHandNum.setText(handNumStr);
        }
        String negotiaNumStr = ThirdMarketUtils.toSafeString(firstPartData.get("XYCOUNT"));
        if (!TextUtils.isEmpty(negotiaNumStr)) {
            negotiatingTransferNum.setText(negotiaNumStr);
        }
        String bidNumStr = ThirdMarketUtils.toSafeString(firstPartData.get("ZSCOUNT"));
        if (!TextUtils.isEmpty(bidNumStr)) {
            marketMakingNum.setText(bidNumStr);
        }
        String curHandNumStr = ThirdMarketUtils.toSafeString(firstPartData.get("TOTALADDCOUNT"));
        if (!TextUtils.isEmpty(curHandNumStr)) {
            currentHandOutNum.setText(curHandNumStr);
        }
        String curNegotiaNumStr = ThirdMarketUtils.toSafeString(firstPartData.get("ADDXYTOZSCOUNT"));
        if (!TextUtils.isEmpty(curNegotiaNumStr)) {
            currentNegotiatingNum.setText(curNegotiaNumStr);
        }
        String appWaitNumStr = ThirdMarketUtils.toSafeString(firstPartData.get("TOTALASBDGP"));
        if (!TextUtils.isEmpty(appWaitNumStr)) {
            appAndWaitingNum.setText(appWaitNumStr);
        }

        //构建第二部分列表视图
        handProContainer.removeAllViews();
        // The container is cleared just before this loop, so every render rebuilds the rows from
        // scratch. One row view is inflated per item, and all three lists use the same prompt
        // layout.
        for (int i = 0; i < secondPartItems.size(); i++) {
            Map<String, Object> map = secondPartItems.get(i);

            View view = View.inflate(getActivity(), R.layout.thirdmarket_hand_out_prompt, null);

            TextView tvCompName = (TextView) view.findViewById(R.id.tvCompanyName);
            TextView tvCompCode = (TextView) view.findViewById(R.id.tvStockCode);
            TextView tvCompHostBrokerageName = (TextView) view.findViewById(R.id.tvBrokerName);
            TextView tvCompInvestType = (TextView) view.findViewById(R.id.tvInvestName);
            ImageView btSearch = (ImageView) view.findViewById(R.id.btSearch);
            View lineView = view.findViewById(R.id.line);
            LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.layoutContent);
            TextView tvNoData = (TextView) view.findViewById(R.id.tvNoData);

            // Each row starts in the content state; only the first row can switch to the no-data
            // text.
            layoutContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);

            // The first item doubles as the section header. Its TDATE and Count make the header
            // text, so TDATE "X" with Count 12 gives "X(12家)" and shows the more link because 12 >
            // 10. Count must be present and parse as an int, or the exception leaves
            // renderHomeData.
            if (i == 0) {
                int TotalCompanyCount = Integer.parseInt(map.get("Count").toString());
                StringBuffer handProTimes = new StringBuffer();
                handProTimes.append(ThirdMarketUtils.toSafeString(map.get("TDATE")) + "(" + TotalCompanyCount + "家)");
                handProTime.setText(handProTimes.toString());
                //判断当前日期是否超过十家
                if (TotalCompanyCount > 10) {
                    handProMore.setVisibility(View.VISIBLE);
                } else {
                    handProMore.setVisibility(View.GONE);
                    // A Count of 0 replaces the first row's content with the no-data text.
                    if (TotalCompanyCount == 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                        layoutContent.setVisibility(View.GONE);
                        tvNoData.setText(getString(R.string.withoutData));
                    }
                }
            }

            // The last row hides its divider line.
            if (i == secondPartItems.size() - 1) {
                lineView.setVisibility(View.GONE);
            }

            // The tag holds the row index; the click listener reads it back to find the item.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int location = Integer.parseInt(v.getTag().toString());
                    Map<String, Object> s = secondPartItems.get(location);
                    try {
                        // The stock link is "SZ" plus the first six characters of CODE, so
                        // "123456.XX" gives stockcode=SZ123456. An empty code does nothing. A code
                        // shorter than six characters throws in substring, the catch prints it,
                        // and no screen opens.
                        String stockCode = ThirdMarketUtils.toSafeString(s.get("CODE"));
                        if (!TextUtils.isEmpty(stockCode)) {
                            String stockCodes = "SZ" + stockCode.substring(0, 6);
                            String stockUrl = "dfcft://stock?stockcode=" + stockCodes;
                            Intent intent = new Intent(getActivity(), StockActivity.class);
                            intent.setData(Uri.parse(stockUrl));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Rows in this section have no search button.
            btSearch.setVisibility(View.GONE);

            tvCompName.setText(ThirdMarketUtils.toSafeString(map.get("NAME")));
            tvCompCode.setText(ThirdMarketUtils.toSafeString(map.get("CODE")));
            tvCompHostBrokerageName.setText(ThirdMarketUtils.toSafeString(map.get("HOST")));
            // The broker column gets a 5 dp left padding; the other two sections use 20 dp.
            tvCompHostBrokerageName.setPadding(DensityUtil.dip2px(getActivity(), 5), 0, 0, 0);
            tvCompInvestType.setText(ThirdMarketUtils.toSafeString(map.get("INDUSTRY")));
            tvCompInvestType.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            handProContainer.addView(view);
        }

        //构建第三部分列表视图
        marketProContainer.removeAllViews();
        // Same row layout and header rule as above, but without a more link. The two right-hand
        // columns show INFO and ZSTOTALCOUNT.
        for (int i = 0; i < thirdPartItems.size(); i++) {
            Map<String, Object> map = thirdPartItems.get(i);

            View view = View.inflate(getActivity(), R.layout.thirdmarket_hand_out_prompt, null);

            TextView tvCompName = (TextView) view.findViewById(R.id.tvCompanyName);
            TextView tvCompCode = (TextView) view.findViewById(R.id.tvStockCode);
            TextView tvCompProgress = (TextView) view.findViewById(R.id.tvBrokerName);
            TextView tvCompPrice = (TextView) view.findViewById(R.id.tvInvestName);
            ImageView btSearch = (ImageView) view.findViewById(R.id.btSearch);
            View lineView = view.findViewById(R.id.line);
            LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.layoutContent);
            TextView tvNoData = (TextView) view.findViewById(R.id.tvNoData);

            layoutContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);

            if (i == 0) {
                int TotalCompanyCount = Integer.parseInt(map.get("Count").toString());

                StringBuffer handProTimes = new StringBuffer();

                handProTimes.append(ThirdMarketUtils.toSafeString(map.get("TDATE")) + "(" + TotalCompanyCount + "家)");

                marketProTime.setText(handProTimes.toString());
                if (TotalCompanyCount == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    tvNoData.setText(getString(R.string.withoutData));
                }
            }

            if (i == thirdPartItems.size() - 1) {
                lineView.setVisibility(View.GONE);
            }

            // Shown in this section. A tap opens the row's URL value in the web view.
            btSearch.setVisibility(View.VISIBLE);

            tvCompName.setText(ThirdMarketUtils.toSafeString(map.get("NAME")));
            tvCompCode.setText(ThirdMarketUtils.toSafeString(map.get("CODE")));
            tvCompProgress.setText(ThirdMarketUtils.toSafeString(map.get("INFO")));
            tvCompProgress.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, 0, 0);
            tvCompPrice.setText(ThirdMarketUtils.toSafeString(map.get("ZSTOTALCOUNT")));
            tvCompPrice.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvCompPrice.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, 0, 0);

            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int location = Integer.parseInt(v.getTag().toString());
                    Map<String, Object> s = thirdPartItems.get(location);
                    try {
                        String stockCode = ThirdMarketUtils.toSafeString(s.get("CODE"));
                        Log.i(getClass().getSimpleName(), "CODE===:" + stockCode);
                        if (!TextUtils.isEmpty(stockCode)) {
                            String stockCodes = "SZ" + stockCode.substring(0, 6);
                            String stockUrl = "dfcft://stock?stockcode=" + stockCodes;
                            Log.i(getClass().getSimpleName(), "stockUrl:" + stockUrl);
                            Intent intent = new Intent(getActivity(), StockActivity.class);
                            intent.setData(Uri.parse(stockUrl));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btSearch.setTag(i);
            btSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the URL from thirdPartItems at tap time, using the index stored in the
                    // button's tag.
                    int location = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.markrtPrompt));
                    intent.putExtra("url", ThirdMarketUtils.toSafeString(thirdPartItems.get(location).get("URL")));
                    startActivity(intent);

                }
            });
            marketProContainer.addView(view);
        }

        //构建增发公司列表视图
        addProContainer.removeAllViews();
        // Same header rule as the second section: the more link shows above 10 and the no-data
        // text at 0. The rows show PROGRESS and PRICE, and each row's search button opens that
        // row's URL.
        for (int i = 0; i < fourPartItems.size(); i++) {
            Map<String, Object> map = fourPartItems.get(i);

            View view = View.inflate(getActivity(), R.layout.thirdmarket_hand_out_prompt, null);

            TextView tvCompName = (TextView) view.findViewById(R.id.tvCompanyName);
            TextView tvCompCode = (TextView) view.findViewById(R.id.tvStockCode);
            TextView tvCompProgress = (TextView) view.findViewById(R.id.tvBrokerName);
            TextView tvCompPrice = (TextView) view.findViewById(R.id.tvInvestName);
            ImageView btSearch = (ImageView) view.findViewById(R.id.btSearch);
            View lineView = view.findViewById(R.id.line);
            LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.layoutContent);
            TextView tvNoData = (TextView) view.findViewById(R.id.tvNoData);

            layoutContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);

            if (i == 0) {
                int TotalCompanyCount = Integer.parseInt(map.get("Count").toString());

                StringBuffer handProTimes = new StringBuffer();

                handProTimes.append(ThirdMarketUtils.toSafeString(map.get("TDATE")) + "(" + TotalCompanyCount + "家)");

                addProTime.setText(handProTimes.toString());
                //判断当前日期是否超过十家
                if (TotalCompanyCount > 10) {
                    addProMore.setVisibility(View.VISIBLE);
                } else {
                    addProMore.setVisibility(View.GONE);
                    if (TotalCompanyCount == 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                        layoutContent.setVisibility(View.GONE);
                        tvNoData.setText(getString(R.string.withoutData));
                    }
                }
            }

            btSearch.setVisibility(View.VISIBLE);

            tvCompName.setText(ThirdMarketUtils.toSafeString(map.get("NAME")));
            tvCompCode.setText(ThirdMarketUtils.toSafeString(map.get("CODE")));
            tvCompProgress.setText(ThirdMarketUtils.toSafeString(map.get("PROGRESS")));
            tvCompProgress.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, 0, 0);
            tvCompPrice.setText(ThirdMarketUtils.toSafeString(map.get("PRICE")));
            tvCompPrice.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The price column uses only 1 dp of left padding, unlike the 20 dp in the market
            // section.
            tvCompPrice.setPadding(DensityUtil.dip2px(getActivity(), 1), 0, 0, 0);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int location = Integer.parseInt(v.getTag().toString());
                    Map<String, Object> s = fourPartItems.get(location);
                    try {
                        String stockCode = ThirdMarketUtils.toSafeString(s.get("CODE"));
                        if (!TextUtils.isEmpty(stockCode)) {
                            String stockCodes = "SZ" + stockCode.substring(0, 6);
                            String stockUrl = "dfcft://stock?stockcode=" + stockCodes;
                            Log.i(getClass().getSimpleName(), "stockUrl:" + stockUrl);
                            Intent intent = new Intent(getActivity(), StockActivity.class);
                            intent.setData(Uri.parse(stockUrl));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btSearch.setTag(i);
            btSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int location = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(getActivity(), OtherWebViewActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.addPrompt));
                    intent.putExtra("url", ThirdMarketUtils.toSafeString(fourPartItems.get(location).get("URL")));
                    startActivity(intent);
                }
            });
            addProContainer.addView(view);
        }
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        // titleBar stays null until initTitleBar runs, so a skin change that arrives earlier skips
        // the title bar work.
        if (titleBar != null) {
            titleBar.plusButton.setImageResource(SkinManager.getSkin().getId(R.drawable.plus_homefragment));
            titleBarColor = SkinManager.getSkin().getColor(R.color.title_bar_bg);
            // Sets the search box background's alpha to 76 out of 255.
            titleBar.searchButton.getBackground().setAlpha(76);
            titleBar.searchButton.setTextColor(getResources().getColor(R.color.white));
            titleBar.container.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Re-applies the style that matches atTop. The scroll offset then sets the exact fade
            // through updateTitleBarAlpha.
            if (atTop) {
                applyTransparentTitleBar();
            } else {
                applyOpaqueTitleBar();
            }
        }
        if (scrollView != null) {
            updateTitleBarAlpha(scrollView.getScrollY());
        }
        // Modules restyle themselves after the title bar.
        applySkinToModules(skinTheme);
    }

    private void applyTransparentTitleBar() {
        // The flag is set before the drawables change, so updateTitleBarAlpha will not apply this
        // style again. These resources are fixed and do not follow the skin.
        titleTransparent = true;
        titleBar.plusButton.setImageResource(R.drawable.plus_homefragment_transparent);
        titleBar.searchButton.setBackgroundResource(R.drawable.home_bg_title_searchbox_transparent);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_home_title_search_transparent);
        // Compound drawables need explicit bounds; both styles use a 16 dp square.
        drawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));
        titleBar.searchButton.setCompoundDrawables(drawable, null, null, null);
        titleBar.searchButton.setTextColor(getResources().getColor(R.color.home_title_search_color_transparent));
        // Starts fully transparent; callers then set the blended alpha color.
        titleBarGroup.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void applyOpaqueTitleBar() {
        // Every resource here comes from the current skin, so the opaque style follows skin
        // changes.
        titleTransparent = false;
        titleBar.plusButton.setImageResource(SkinManager.getSkin().getId(R.drawable.plus_homefragment));
        titleBar.searchButton.setBackgroundDrawable(SkinManager.getSkin().getDrawable(R.drawable.home_bg_title_searchbox));
        titleBar.searchButton.setTextColor(SkinManager.getSkin().getColor(R.color.home_title_search_color));
        Drawable drawable = SkinManager.getSkin().getDrawable(R.drawable.icon_home_title_search_normal);
        drawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));
        titleBar.searchButton.setCompoundDrawables(drawable, null, null, null);
        titleBarGroup.setBackgroundColor(SkinManager.getSkin().getColor(R.color.title_bar_bg));
    }

    private void updateTitleBarAlpha(int scrollY) {
        // Has no effect unless the banner is showing, so the bar stays opaque otherwise.
        if (atTop) {
            // Example: banner 600, title bar 144 and status bar 72 with translucency give lineY
            // 384. A scrollY of 192 gives percent 0.5 and alpha 127.
            int lineY = BannerAdModule.bannerHeight - titleBarHeight;
            if (translucentSupported) {
                lineY -= statusBarHeight;
            }
            // When lineY is 0 or less, the banner is no taller than the bars, so the bar never
            // fades. It only turns opaque once scrollY exceeds lineY.
            if (lineY > 0 && scrollY <= lineY) {
                if (!titleTransparent) {
                    applyTransparentTitleBar();
                }
                float percent = Math.min(1, (float) scrollY / (float) (lineY));
                titleBarGroup.setBackgroundColor(blendColor(percent, titleBarColor));
            } else if (scrollY > lineY && titleTransparent) {
                applyOpaqueTitleBar();
            }
        }
    }

    private static int blendColor(float percent, int baseColor) {
        // The variable holds an alpha byte: percent times 255, clamped to 0..255 and truncated, so
        // 0.5 gives 127.
        int red = Math.min(255, Math.max(0, (int) (255 * percent)));
        // Puts the alpha in the top byte over the base color's RGB. Base 0xFFAABBCC at 0.5 gives
        // 0x7FAABBCC. At 255 the shift sets the sign bit, and the int sum is still the intended
        // ARGB value.
        return (red << 24) + (baseColor & 0xffffff);
    }

    //region Modules
    private void loadHomeModules() {
        // Called from initViews after initPullRefresh, because onModuleStateChanged reads
        // ptrLayout.
        List<HomeModuleData> modules = HomeModuleManager.getInstance().getModules();
        if (!CollectionUtil.isEmpty(modules)) {
            // More than four modules are split: the first four are built now and the rest 500 ms
            // later on the handler. With 7 modules, indexes 0 to 3 are built now and 4 to 6 later.
            // The later batch is a subList view of the same list.
            if (modules.size() > 4) {
                addModuleViews(modules.subList(0, 4));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addModuleViews(modules.subList(4, modules.size()));
                    }
                }, 500L);
            } else {
                addModuleViews(modules);
            }
        }
    }

    private void addModuleViews(List<HomeModuleData> modules) {
        // The delayed batch can run after the fragment is gone, so nothing is built when it is not
        // added or is detached.
        if (!isAdded() || isDetached()) {
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            HomeModuleData moduleData = modules.get(i);
            // A configured module with empty content is skipped. Every other module gets
            // setFirst(true) only while no module view has been kept yet.
            if (moduleData.isConfig() && CollectionUtil.isEmpty(moduleData.getContent())) {
                continue;
            } else {
                moduleData.setFirst(moduleViews.size() == 0);
            }
            ViewGroup moduleView = HomeModuleManager.getInstance().createModuleView(getContext(), moduleData, this);
            // Only views that implement HomeModule are kept and receive the lifecycle forwarding
            // below.
            if (moduleView != null && moduleView instanceof HomeModule) {
                moduleViews.add((HomeModule) moduleView);
            }
        }
    }

    private void applySkinToModules(SkinTheme skinTheme) {
        for (HomeModule module : moduleViews) {
            module.onReSkin(skinTheme);
        }
    }

    private void resumeModules() {
        for (HomeModule module : moduleViews) {
            module.onResume();
        }
    }

    private void pauseModules() {
        for (HomeModule module : moduleViews) {
            module.onPause();
        }
    }

    private void destroyModules() {
        for (HomeModule module : moduleViews) {
            module.onDestroy();
        }
        // Emptied after destroy, so a later onCreateView starts with no stale modules.
        moduleViews.clear();
    }

    private void refreshModules() {
        for (HomeModule module : moduleViews) {
            // Each module refreshes itself; completing the pull header is left to
            // refreshCheckTask.
            module.onRefresh();
        }
    }

    @Override
    public void onModuleStateChanged() {
        for (HomeModule module : moduleViews) {
            if (module instanceof BannerAdModule) {
                if (module.isContentVisible()) {
                    // adjust margins
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ptrLayout.getLayoutParams();
                    lp.topMargin = 0;
                    if (!atTop) {
                        atTop = true;
                        applyTransparentTitleBar();
                    }
                } else {
                    // adjust margins
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ptrLayout.getLayoutParams();
                    // A hidden banner pushes the page below the bar, for example 144 + 72 = 216
                    // with translucency or 144 without, and makes the bar opaque.
                    lp.topMargin = translucentSupported ? (titleBarHeight + statusBarHeight) : titleBarHeight;
                    atTop = false;
                    applyOpaqueTitleBar();
                }
            }
        }
    }
    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what is tied to the view: the ad key, pending handler work (the second module
        // batch and the refresh check), the modules and the EventBus registration. The timer keeps
        // running until onDestroy.
        HomeAdScheduler.getInstance().unregister("ad_interval_handler");
        handler.removeCallbacksAndMessages(null);
        destroyModules();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer and then its task, and drops both references.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = null;
    }

    class TitleBarHolder {
        /**
         * Holds the three title controls, looked up once inside the given container.
         */
        LinearLayout container;
        ImageView meButton;
        TextView searchButton;
        ImageView plusButton;

        TitleBarHolder(LinearLayout container) {
            this.container = container;
            meButton = (ImageView) container.findViewById(R.id.btn_title_me);
            searchButton = (TextView) container.findViewById(R.id.btn_title_search);
            plusButton = (ImageView) container.findViewById(R.id.btn_title_plus);
        }
    }

    private class PlateGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Eight cells. Item clicks use the position directly, which is why getItem and
            // getItemId return fixed values.
            return plateIcons != null ? plateIcons.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call and ignores convertView. The position indexes both
            // arrays, so plateNames must be at least as long as plateIcons.
            View view = View.inflate(getActivity(), R.layout.thirdmarket_plate_name_adapter, null);
            ImageView ivPlateIcon = (ImageView) view.findViewById(R.id.ivPlateIcon);
            TextView tvPlateName = (TextView) view.findViewById(R.id.tvPlateName);
            ivPlateIcon.setImageResource(plateIcons[position]);
            tvPlateName.setText(plateNames[position]);
            return view;
        }

    }
}
