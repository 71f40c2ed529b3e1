/*
 * Builds the ggt trading entry screen. When the view is created, it loads menu items from
 * TradeConfigManager, runs them through menuConfigHelper, and appends a grid, an ad banner, a
 * grouped list and a customer help view to addLayout. On each resume it reads the hgt and sgt
 * flags, switches between the authorized and unauthorized layouts, and sends an assets request if
 * either flag is set; the reply fills the asset figures. After the quick-trade link is opened, the
 * next resume first sends a privilege request and recomputes the flags from its 2014 reply. While
 * neither flag is set, trade menu clicks show a dialog.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.quicktrade.menu.TradeMenuConfigHelper;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.quicktrade.menu.route.builder.TradeRouteBuilder;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TradeEntryGridAdapter;
import com.elveza.android.trade.adapter.TradeEntryListAdapter;
import com.elveza.android.trade.model.TradeMessage;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.controller.TradeQrqmAdController;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.CustomerHelpView;
import com.elveza.android.trade.widget.ListViewForScrollView;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.trade.widget.AssetsBanner;
import com.elveza.android.ui.NoScrollGridView;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.MenuConfigHelper;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.trade.bean.ggt.GGTAssets;
import com.elveza.service.trade.result.assets.GgtAssetsResult;
import com.elveza.service.trade.holder.HolderListResult;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.assets.GgtAssetsRequestBuilder;
import com.elveza.service.trade.req.fund.GgtPrivilegeRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股通首页 Fragment
 */
public class GGTHomeEntryFragment extends TradeBaseFragment {

    /**
     * Assigned in onCreate, so it must exist before initViewLastChance calls onConfigChanged,
     * which uses it to process both menu lists.
     */
    private MenuConfigHelper menuConfigHelper;

    /**
     * Used both as the grid's column count and as the multiple that padGridItems rounds the grid
     * item count up to.
     */
    private int columnCount =5;
    private TradeTitleBar titleBar; //标题栏

    private LinearLayout addLayout; //菜单及广告视图的容器

    /**
     * Grouped list menu items; each inner list is one group, named from the
     * trade_ggt_entry_list_group_name array in setupListEntries.
     */
    private List<List<TradeEntryListItem>> listItems;

    /**
     * The same list object is handed to TradeEntryGridAdapter, so loadMenuItems refills it in
     * place rather than replacing it.
     */
    private ArrayList<TradeEntryGridItem> gridItems;

    private AssetsBanner adBanner;
    /**
     * Created lazily by loadAd and reused afterwards; onDestroy unregisters its events only if it
     * was created.
     */
    private TradeQrqmAdController adController = null;
    private CustomerHelpView customerHelpView;
    private TradeEntryListAdapter listAdapter;
    private TradeEntryGridAdapter gridAdapter;

    private LinearLayout unauthorizedLayout; //未授权layout
    private LinearLayout authorizedLayout; // 已授权的layout
    private RelativeLayout unauthorizedTips;
    private TextView unauthorizedTipsDetail;
    private ImageView closeButton;
    private TextView openText;
    private Button openAllButton;
    private TextView totalAssetsValue;
    private TextView szValue;
    private TextView freeAssetValue;
    private TextView purchasePowerValue;
    /**
     * Both flags are written by refreshAuthorization and by the 2014 reply in completed. Together
     * they decide which layout is visible and whether trade menu entries are blocked.
     */
    private boolean hgtAuthenticated = false;
    private boolean sgtAuthenticated = false;
    /**
     * Set by openQuickTrade and read by the next refreshAuthorization, which clears it and asks
     * the server for privileges instead of reading TradeRule directly.
     */
    private boolean shortcutPending = false; // 是否有 打开沪港通或者深港通授权页面（H5界面）的动作

    public GGTHomeEntryFragment() {
        this.listItems = new ArrayList<List<TradeEntryListItem>>();
        this.gridItems = new ArrayList<TradeEntryGridItem>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created here, before the view is built, because padGridItems and filterListItems
        // call it during onConfigChanged.
        menuConfigHelper = new TradeMenuConfigHelper();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ggt_entry;
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();

        addLayout = (LinearLayout) mRootView.findViewById(R.id.addlayout);
        titleBar = (TradeTitleBar) mRootView.findViewById(R.id.layout_titlebar);
        titleBar.setBackgroundColor(mActivity.getResources().getColor(R.color.ggt_entry_assets_top_bg));
        titleBar.setTitleText(mActivity.getResources().getString(R.string.ggt_entry_title));
        titleBar.showLeftButton();
        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClicked() {
                mActivity.onBackPressed();
            }
        });

        unauthorizedLayout = (LinearLayout) mRootView.findViewById(R.id.layout_unauthorized);
        authorizedLayout = (LinearLayout) mRootView.findViewById(R.id.layout_authorized);
        unauthorizedTips = (RelativeLayout) mRootView.findViewById(R.id.unauthorized_tips);
        unauthorizedTipsDetail = (TextView)mRootView.findViewById(R.id.unauthorized_tips_detail);
        closeButton = (ImageView)mRootView.findViewById(R.id.close);
        openText = (TextView) mRootView.findViewById(R.id.open);
        openAllButton = (Button) mRootView.findViewById(R.id.open_all);
        totalAssetsValue = (TextView) mRootView.findViewById(R.id.value_total_assets);
        szValue = (TextView)mRootView.findViewById(R.id.value_total_sz);
        freeAssetValue = (TextView)mRootView.findViewById(R.id.value_reference_free_asset);
        purchasePowerValue = (TextView)mRootView.findViewById(R.id.value_purchase_power);

        closeButton.setOnClickListener(clickListener);
        openText.setOnClickListener(clickListener);
        openAllButton.setOnClickListener(clickListener);

        // Runs only after all views above are looked up and listeners attached, because buildViews
        // appends into addLayout.
        onConfigChanged(); // 表格视图和列表视图的初始化在这里执行
    }

    @Override
    public void onResume() {
        super.onResume();

        // 如果用户已经退出交易系统
        if (!UserInfo.getInstance().isUserAvailable()) {
            // If the user is no longer available, the activity is finished and the authorization
            // refresh is skipped; the notice check below tests availability again, so no notice is
            // shown in that case.
            mActivity.finish();
        } else {
        	// The title is rewritten on each resume with the user's display name, replacing the
        	// fixed title set in initViewLastChance.
        	titleBar.setTitleText(mActivity.getResources().getString(R.string.display_name_ggt_prefix, UserInfo.getInstance().getUser().getDisplayName()));
            refreshAuthorization();
        }
        // 显示通知
        if (!isHidden()) {
            if (UserInfo.getInstance().isUserAvailable()) {
                NoticeUtils.getInstance().showNotice(mActivity, 18,true, NoticeUtils.MarketType.A);
            }
        }
    }

    /**
     * Builds an assets request from empty strings and zero and sends it. The screen's asset
     * figures are only updated when a 5033 reply is parsed as GgtAssetsResult in completed.
     */
    private void requestPrivilegeStatus(){
        GgtAssetsRequestBuilder builder = new GgtAssetsRequestBuilder("","","","","","",0);
        TradeRequest tradeRequest = builder.build();
    	sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
    }

    /**
     * Each figure is set inside its own try block, so an exception while formatting one value is
     * logged and leaves that field unchanged without stopping the others. A null assets object
     * changes nothing.
     */
    private void updateAssets(GGTAssets assets){
	    if (assets != null) {
		    try {
			    totalAssetsValue.setText(BigDecimalUtils.roundDown(assets.getZzc(), 2));
		    } catch (Exception e){
			    e.printStackTrace();
		    }
		    try {
			    szValue.setText(BigDecimalUtils.roundDown(assets.getHkzxsz(), 2));
		    } catch (Exception e){
			    e.printStackTrace();
		    }
		    try {
			    // This field shows the sum of hgtljyk and sgtljyk, kept to two decimals.
			    freeAssetValue.setText(BigDecimalUtils.addScaled(assets.getHgtljyk(), assets.getSgtljyk(), 2));
		    } catch (Exception e){
			    e.printStackTrace();
		    }
		    try {
			    // This field shows the sum of kyzj and hkkyzj, kept to two decimals.
			    purchasePowerValue.setText(BigDecimalUtils.addScaled(assets.getKyzj(), assets.getHkkyzj(), 2));
		    } catch (Exception e){
			    e.printStackTrace();
		    }
	    }
    }

    @Override
    protected void exception(Exception exception,
                             TradeMessage response) {
        super.exception(exception, response);
    }

    @Override
    protected void completed(final TradeResponse response) {

        // Only network responses are handled, and they are dispatched on the message id in the
        // head; other ids fall through to default and are ignored.
        if (response instanceof TradeNetworkResponse) {
        	TradeNetworkResponse tradeResponse = (TradeNetworkResponse) response;
            Logger.info(
                    TAG,
                    "{trade Response]" + tradeResponse.getHead().getmPkgSize()
                            + ">>>>>>>"
                            + tradeResponse.getHead().getmMsgId());
            switch (tradeResponse.getHead().getmMsgId()) {
                case 5033: {
                    final GgtAssetsResult assetsResponse = new GgtAssetsResult(tradeResponse);
                    if (assetsResponse.isSuccess()) {
                        // View updates are posted with runOnUiThread because this callback is not
                        // assumed to run on the main thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (assetsResponse != null) {
                                        updateAssets(assetsResponse.getAssets());
                                }
                            }
                        });

                    }
                }
                break;
                case 2014: {
                    final HolderListResult holderResult = new HolderListResult(tradeResponse);
                    if (holderResult.isSuccess()) {
                        // The holder list from the reply updates the stored privileges first, so
                        // the TradeRule checks on the next two lines read the new state.
                        UserInfo.getInstance().updateGgtPreviledge(holderResult.getHolderList());
                        hgtAuthenticated = TradeRule.isHgtAuthenticated();
                        sgtAuthenticated = TradeRule.isSgtAuthenticated();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新授权布局，已授权时获取帐户资产数据
                                updateUnauthorizedView();
                                // The assets request is sent only after the layout is switched,
                                // and only if at least one flag is now set.
                                if (hgtAuthenticated || sgtAuthenticated) {
                                    requestPrivilegeStatus();
                                }
                            }
                        });
                    }
                }
                break;
                default:
                    break;
            }
        }

    
    }

    /**
     * 设置全部列表的Views
     */
    public void onConfigChanged() {

        Logger.info(TAG, "configChanged");

        // 从配置文件中加载菜单，通过menuConfigHelper确保返回已经是排序并且过滤过的菜单
        loadMenuItems();

        // Must follow loadMenuItems, because the grid and list builders read gridItems and
        // listItems as they stand at this point.
        buildViews();
    }

    private void buildViews() {


        // The order of these calls sets the top-to-bottom order of the sections, since each one
        // appends to addLayout.
        setupGridEntries();

        setupAdBanner();

        setupListEntries();

        setupCustomerHelp();
    }

    private void setupGridEntries() {
        // If the processed menu is empty, no grid view is added at all.
        if (this.gridItems.size() > 0) {

            // 构建 NoScrollGridView
            NoScrollGridView gridView = new NoScrollGridView(mActivity);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            gridView.setLayoutParams(params);

            // 设置 NoScrollGridView 属性
            gridView.setNumColumns(columnCount);
            int selectorId = R.drawable.selector_trade_entry_list_item;
            gridView.setSelector(selectorId);

            // 设置 Adapter
            gridAdapter = new TradeEntryGridAdapter(mActivity, gridItems);

            // 设置 Adapter 选项点击监听事件
            gridAdapter.setOnGridItemClickListener(new TradeEntryGridAdapter.OnGridItemClickListener() {

                @Override
                public void onClick(TradeEntryGridItem gridItem) {
                    if (gridItem != null) {
                        // While neither flag is set, the six trade entry names in
                        // isUnauthorizedEntry open the authorization dialog instead of navigating.
                        if(isUnauthorizedEntry(gridItem.getmMenuName())){
                            showUnauthorizedDialog();
                        }else {
                            // 根据菜单构建路由
                            TradeRoute route = new TradeRouteBuilder(gridItem).parse().build();

                            // 打开菜单对应的 Fragment
                            if (route != null) {
                                route.navigate(mActivity);
                            }
                        }
                    }
                }
            });
            // 设置数据填充 NoScrollGridView
            gridView.setAdapter(gridAdapter);
            int drawableRightColor = mActivity.getResources().getColor(R.color.trade_list_divider);
            gridView.setBackgroundColor(drawableRightColor);
            addLayout.addView(gridView);
        }
    }

    /**
     * 判断是否是未授权的菜单
     */
    private boolean isUnauthorizedEntry(String menuName){
        // Returns true only when both flags are false and the name is one of the six listed; a
        // null name or any other name is never blocked.
        if(!hgtAuthenticated && !sgtAuthenticated){
            if(menuName != null){
                if(menuName.equals("grid_ggt_buy")
                        || menuName.equals("grid_ggt_sell")
                        || menuName.equals("grid_ggt_cancel")
                        || menuName.equals("grid_ggt_position")
                        || menuName.equals("grid_ggt_entrustdeal")
                        || menuName.equals("list_ggt_jycx")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 未授权操作弹窗提醒
     */
    private void showUnauthorizedDialog(){
        String title = mActivity.getResources().getString(R.string.ggt_unauthorized_title);
        String message = mActivity.getResources().getString(R.string.ggt_unauthorized_message);
        String rightBtnText = mActivity.getResources().getString(R.string.ggt_unauthorized_right_btn);
        String leftBtnText = mActivity.getResources().getString(R.string.ggt_unauthorized_left_btn);
        AlertDialog dialog = DialogUtils.createAlertDialogTwoButtons(mActivity,title,message,rightBtnText,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //确定按钮操作
                dialog.dismiss();
                // The dialog is dismissed before the quick-trade link is opened, which also sets
                // shortcutPending so the next resume asks the server for privileges.
                openQuickTrade();
            }
        },leftBtnText,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //取消按钮操作
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 设置底部列表
     */
    private void setupListEntries() {

        // Built from listItems as loadMenuItems left them; the group names are matched to the
        // groups by the adapter.
        listAdapter = new TradeEntryListAdapter(mActivity, listItems);
        String[] tips = mActivity.getResources().getStringArray(R.array.trade_ggt_entry_list_group_name);
        listAdapter.setGroupNames(tips);
        listAdapter.setOnListItemClickListener(new TradeEntryListAdapter.OnListItemClickListener() {

            @Override
            public void onClick(TradeEntryListItem listItem) {

                if (listItem != null) {
                    if(isUnauthorizedEntry(listItem.getmMenuName())){
                        showUnauthorizedDialog();
                    }else {
                        TradeRoute route = new TradeRouteBuilder(listItem).parse().build();
                        // 打开菜单对应的 Fragment
                        if (route != null) {
                            route.navigate(mActivity);
                        }
                    }
                }
            }
        });

        // 构建列表视图
        ListViewForScrollView listView = new ListViewForScrollView(mActivity);
        int selectorId = R.drawable.selector_trade_entry_list_item;
        listView.setSelector(selectorId);
        // Dividers are cleared, leaving row separation to the item layout and selector.
        listView.setDivider(null);
        listView.setAdapter(listAdapter);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addLayout.addView(listView, params);

    }

    private void setupCustomerHelp() {
        customerHelpView = new CustomerHelpView(mActivity);
        customerHelpView.setMarketType(CustomerHelpView.MarketType.agu);
        customerHelpView.setmIsGgt(true);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addLayout.addView(customerHelpView, params);
    }


    private void setupAdBanner() {
        adBanner = new AssetsBanner(mActivity);
        adBanner.setIsReSkin(true);
        adBanner.setmHeightForViewPager(DensityUtil.dpToPx(80f));
        adBanner.setmTopMarginForViewPager(DensityUtil.dpToPx(10f));
        adBanner.setClickLogEventStr("ggt.banner");
        // The banner's height and top margin are set before setup, so they are in place when its
        // pager is laid out.
        adBanner.setup(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, "");
        adBanner.setmAssetsListener(new AssetsBanner.AssetsListener() {
            @Override
            public void onClick() {
                // A banner click asks the ad controller for asset data only once loadAd has
                // created the controller; before that the click is ignored.
                if(adController!=null){
                    adController.requestAssert();
                }
            }
        });
        addLayout.addView(adBanner);
        // Called after the banner is added to addLayout, because the ad listener in loadAd posts
        // showAd onto this banner.
        loadAd("app_trade_ggt");
    }
    /**
     * 加载 菜单项数据
     */
    private void loadMenuItems() {
        List<List<TradeEntryListItem>> unsortedListItems;
        List<TradeEntryGridItem> unsortedGridItems;

        // Both lists are cleared before reloading, so a repeat call does not duplicate entries. A
        // null result from the helper leaves that list empty.
        listItems.clear();
        unsortedListItems = TradeConfigManager.getInstance()
                .getGgtContentItemList();

        // 对列表菜单进行排序
         List<List<TradeEntryListItem>> outListItems =
         filterListItems(unsortedListItems);
         if (outListItems != null) {
            listItems.addAll(outListItems);
         }

        gridItems.clear();
        unsortedGridItems = TradeConfigManager.getInstance().getGgtTradeMenuList();

        // 对表格菜单进行排序
         List<TradeEntryGridItem> outGridItems =
         padGridItems(unsortedGridItems);
         if (outGridItems != null) {
         this.gridItems.addAll(outGridItems);
         }
    }

    private List<TradeEntryGridItem> padGridItems(
            List<TradeEntryGridItem> gridItems) {
        // Example with columnCount 5: seven processed items give remainder 2, so the target count
        // is 7 + 5 - 2 = 10 and three nulls are appended to fill the last row. Ten items give
        // remainder 0 and nothing is added.
        List<TradeEntryGridItem> outGridItems = menuConfigHelper.processGridItems(
                gridItems, true);

        if (outGridItems != null) {
            int oldGridItemCount = outGridItems.size();
            int newGridItemCount = oldGridItemCount;
            int remainder = oldGridItemCount % columnCount;
            if (remainder != 0) {
                newGridItemCount = oldGridItemCount + columnCount - remainder;
            }

            // null 标识空菜单
            for (int i = 0; i < newGridItemCount - oldGridItemCount; i++) {
                outGridItems.add(null);
            }
        }

        return outGridItems;
    }

    private List<List<TradeEntryListItem>> filterListItems(
            List<List<TradeEntryListItem>> listItems) {
        List<List<TradeEntryListItem>> outListItems =
                (List<List<TradeEntryListItem>>) (List) menuConfigHelper.processListItems(listItems, true);
        return outListItems;
    }

    private void openQuickTrade(){
        shortcutPending = true; // 标记进行了打开授权页面的动作
        // Builds a quicktrade URI with the webh5 trade flag, the shortcut marker and the ggt step
        // page path, and opens it only if CustomURL reports it can be handled. shortcutPending is
        // set even when the URI is not handled.
        Uri.Builder builder = Uri.parse("dfcft://quicktrade").buildUpon();
        builder.appendQueryParameter("tradeflag", "webh5");
        builder.appendQueryParameter("is_trade_shortcut", "1");
        builder.appendQueryParameter("url","/GGT/Step1_App");
        Uri uri = builder.build();
        if (CustomURL.canHandle(uri.toString())) {
            CustomURL.handle(uri.toString());
        }
    }

    private void refreshAuthorization(){
        // 如果shortcutPending等于false，表示没有授权shortcut后紧接着动作，直接更新授权状态
        if(!shortcutPending) {
            hgtAuthenticated = TradeRule.isHgtAuthenticated();
            sgtAuthenticated = TradeRule.isSgtAuthenticated();
            updateUnauthorizedView();
            if (hgtAuthenticated || sgtAuthenticated) {
                requestPrivilegeStatus();
            }
        }else{
            // 如果shortcutPending等于true，先获取权限，鉴权完成后再获取授权状态
            shortcutPending = false;
            GgtPrivilegeRequestBuilder builder = new GgtPrivilegeRequestBuilder();
            TradeRequest tradeRequest = builder.build();
            sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
        }
    }

    /**
     * 根据授权与否更新布局
     */
    private void updateUnauthorizedView(){
        // Three states: neither flag set shows only the unauthorized layout; both set shows the
        // authorized layout without tips; exactly one set shows the authorized layout plus a tip
        // naming the channel that is still missing.
        if(!hgtAuthenticated &&!sgtAuthenticated){
            unauthorizedLayout.setVisibility(View.VISIBLE);
            authorizedLayout.setVisibility(View.GONE);
        }else{
            authorizedLayout.setVisibility(View.VISIBLE);
            unauthorizedLayout.setVisibility(View.GONE);
            if(hgtAuthenticated && sgtAuthenticated){
                unauthorizedTips.setVisibility(View.GONE);
            }else {
                unauthorizedTips.setVisibility(View.VISIBLE);
                if (hgtAuthenticated) { // 未授权深港通
                    unauthorizedTipsDetail.setText(mActivity.getResources().getString(R.string.ggt_entry_unauthorized_sgt_tips));
                } else  { // 未授权沪港通
                    unauthorizedTipsDetail.setText(mActivity.getResources().getString(R.string.ggt_entry_unauthorized_hgt_tips));
                }
            }
        }
    }
    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close only hides the tip bar. Open and open_all log different events but otherwise
            // both start the same quick-trade flow.
            if(v.getId() == R.id.close){
                unauthorizedTips.setVisibility(View.GONE);
            }else if(v.getId() == R.id.open){
                EMLogEvent.logEvent(mActivity, "ggt.mfkt2");
                openQuickTrade();
            }else if(v.getId() == R.id.open_all){
                EMLogEvent.logEvent(mActivity, "ggt.mfkt1");
                openQuickTrade();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adController!=null){
            adController.unregisterEvents();
        }
        //关闭通知
        NoticeUtils.getInstance().closeNotice(this);
    }

    //加载ad
    public void loadAd(String id) {
        // The controller is reused across calls, but the listener is replaced and a new load for
        // the given id is started each time.
        if (adController == null) {
            adController = new TradeQrqmAdController(getContext());
        }
        adController.setListener(new TradeQrqmAdController.AdListener() {
            @Override
            public void onAdLoaded(final TradeQrqmAdController.AdResponse adResponse) {
                // Ad callbacks are posted to the main looper before touching adBanner. A null
                // response shows nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (adResponse != null) {
                            adBanner.showAd(false, null, adResponse, "trade_ggt_middle_ad", "", "");
                        }
                    }
                });
            }

            @Override
            public void onAssertLoaded(final TradeQrqmAdController.AdResponse adResponse, final TradeQrqmAdController.FundInfo2 fundInfo) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The asset variant of the ad is shown only when both the fund info and
                        // the ad response are present, and it passes true as showAd's first
                        // argument.
                        if (fundInfo != null && adResponse != null) {
                            adBanner.showAd(true, fundInfo, adResponse, "trade_ggt_middle_ad", "", "");
                        }
                    }
                });
            }
        });
        adController.loadAd(id, TradeQrqmAdController.Market.A);
    }
}
