/*
 * Builds a credit trading entry screen as one vertical column inside addLayout, with a notice bar,
 * an account header, a menu grid, an ad, grouped list entries, an exit button and a help view. A
 * native-trade switch, read from HomeConfig2 using an encoded device id, decides whether most of
 * these sections are built and whether refreshEntries does anything. Menu items come from
 * TradeConfigManager and are filtered by a DefaultTradeEntryHelper; the lists are loaded before
 * the views are built from them. Login state and the stored credit-query result pick which account
 * header is shown. Presenter callbacks and TradeEvent or TradeNotifyEvent messages trigger further
 * refreshes.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.common.activity.TradeLoginSettingActivity;
import com.elveza.android.common.presenter.AccountPresenter;
import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.view.CreditInfoView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.EntryGridAdapter;
import com.elveza.android.trade.adapter.EntryListAdapter;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.entry.TradeNoticeCallback;
import com.elveza.android.trade.controller.TradeQrqmAdController;
import com.elveza.android.trade.fragment.TBaseFragment;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.AdWidget;
import com.elveza.android.trade.widget.CustomerHelpView;
import com.elveza.android.trade.widget.ListViewForScrollView;
import com.elveza.android.trade.widget.TouchChangeAlphaButton;
import com.elveza.android.trade.widget.TradeHeaderView;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.tradeentry.core.DefaultTradeEntryHelper;
import com.elveza.android.tradeentry.core.route.builder.TradeItemRouteBuilder;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.tradeentry.core.route.builder.TradeRouteBuilder;
import com.elveza.android.ui.NoScrollGridView;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.ScreenUtil;
import com.elveza.event.TradeNotifyEvent;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.home.config.TradeEntryHelper;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.event.TradeEvent;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import skin.lib.SkinManager;
import skin.lib.SkinViewAttr;

/**
 * 
 * 融资融券首页，包含账户栏、功能入口、广告和退出按钮
 * 
 */
public class CreditEntryFragment extends TradeBaseFragment implements CreditInfoView {

    /**
     * Hook that refreshEntries calls once the refresh it posted has run. It fires right after the
     * account panel is redrawn or a credit query is started, so it does not wait for the query
     * result. It is never called while native trade is off.
     */
    public interface RefreshCallback {
        void onRefreshDone();
    }

    private View rootView;
    private TradePopupAccountViewV3 accountView;
    private FrameLayout accountContainer;
    private LinearLayout addLayout;

    private EntryListAdapter listAdapter;
    private EntryGridAdapter gridAdapter;
    /**
     * Number of grid columns. buildGridItems also uses it to pad the grid items to whole rows.
     */
    private int columnCount = 4;
    /**
     * listGroups and gridItems are handed to the adapters by reference. loadMenuData therefore
     * clears and refills these same list objects instead of replacing them.
     */
    private List<List<TradeEntryListItem>> listGroups = new ArrayList<List<TradeEntryListItem>>();
    private List<TradeEntryGridItem> gridItems = new ArrayList<TradeEntryGridItem>();
    /**
     * Set only by refreshConfig. While it is false, only the list entries are built and
     * refreshEntries does nothing.
     */
    private boolean isNativeTrade = false;
    private RefreshCallback callback;
    // 提醒bar
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    private CustomerHelpView helpView;
    private LinearLayout exitLayout;
    private TradeEntryHelper entryHelper;
    private TradePopupAccountViewV3.AccountSwitchListener accountSwitchListener;
    /**
     * The quick-login prompt. It is kept in a field so the button listeners and the notice-dismiss
     * callback can close it.
     */
    private AlertDialog dialog;
    private AccountPresenter presenter;
    private AdWidget adWidget;
    private TradeQrqmAdController adController = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.Logger.debug(TAG, "onCreateView");
        // findViews must run here, because refreshConfig in onActivityCreated, which follows
        // onCreateView, adds every section to addLayout.
        rootView = inflater.inflate(R.layout.fragment_a_entry, null);
        findViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it exists before any view callback can call queryCreditInfo.
        // release stops it again.
        presenter = new CreditInfoPresenter();
        presenter.attachView(this);
        entryHelper = new DefaultTradeEntryHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh here; onHiddenChanged does it once the fragment is
        // shown.
        if (!isHidden()) {
            this.refreshEntries();

            if (isNativeTrade) {
                // 用户进入页面时判断快捷登录选项，如果开关打开，且未提示过，则弹出快捷登录选项，
                if (UserInfo.getInstance().isUserAvailable()) {
                    String funcId = UserInfo.getInstance().getKeyFunc();
                    // The prompt appears only when all of these hold: quick login is enabled in
                    // config, the flag for this funcId is not yet stored, quick login is not open
                    // for it, and the parent is an active TBaseFragment. saveQuickLoginFlag runs
                    // in both branches, so the flag is recorded whether or not the dialog
                    // appeared.
                    if (HomeConfig2.getInstance().isQuickLoginEnabled()
                            && !TradeLocalManager.isQuickLoginShow(getContext(), funcId)) {

                        if (!UserInfo.getInstance().isQuickLoginOpen(funcId)) {
                            if (getParentFragment() != null && getParentFragment() instanceof TBaseFragment) {
                                if (((TBaseFragment) getParentFragment()).isActive()) {
                                    showQuickLoginDialog();
                                }
                            }
                        }
                        TradeLocalManager.saveQuickLoginFlag(getContext(), funcId);
                    } else {// 否则，不做处理，但把登录标识封装为已登录
                        TradeLocalManager.saveQuickLoginFlag(getContext(), funcId);
                    }
                    // Dismissing this notice also closes the quick-login dialog if it is still
                    // showing, so the two are not on screen together.
                    NoticeUtils.getInstance().showNotice(mActivity, 3, true, NoticeUtils.MarketType.CREDIT, new TradeNoticeCallback() {
                        @Override
                        public void onNoticeShown() {

                        }

                        @Override
                        public void onNoticeDismissed() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LogHelper.Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        release();
    }

    /**
     * Called from onDestroy, and also from the TradeNotifyEvent handler when native trade has been
     * switched off. adController is null-checked because only loadAd creates it, and loadAd runs
     * only from a native refresh.
     */
    private void release() {
        if (accountView != null) {
            accountView.release();
        }
        NoticeUtils.getInstance().unregister(this);
        presenter.onStop();
        if (adController != null) {
            adController.unregisterEvents();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so addLayout and mActivity are in place when refreshConfig
        // rebuilds the sections.
        this.refreshConfig();
        LogHelper.Logger.debug(TAG, "onActivityCreated");
    }

    private void showQuickLoginDialog() {
        // Two-button dialog. The right button opens TradeLoginSettingActivity with extras; the
        // left button only shows a guide toast. Both buttons close the dialog through the field.
        dialog = DialogUtils
                .createAlertDialogTwoButtons(
                        mActivity,
                        mActivity.getString(R.string.trade_quick_login_title),
                        mActivity.getResources().getString(R.string.trade_quick_login_tips),
                        mActivity.getResources().getString(R.string.trade_quick_login_rightbutton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener parameter named dialog shadows the field, so the
                                // field is reached through CreditEntryFragment.this.
                                CreditEntryFragment.this.dialog.dismiss();

                                Bundle bundle = new Bundle();
                                bundle.putString("sourceType", "agu");
                                // The funcid extra holds the current user's id from UserInfo.
                                bundle.putString("funcid", UserInfo.getInstance().getUser().getUserId());
                                bundle.putBoolean("isFromHomePage", true);
                                Intent i = new Intent(getContext(), TradeLoginSettingActivity.class);
                                i.putExtras(bundle);
                                startActivity(i);
                            }
                        },
                        mActivity.getResources().getString(R.string.trade_quick_login_leftbutton),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Toast.makeText(getActivity(), R.string.trade_quick_login_setting_guide, Toast.LENGTH_LONG)
                                        .show();
                                CreditEntryFragment.this.dialog.dismiss();

                            }
                        });
        // Touches outside the dialog do not close it, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only event type 1 matters here. The flag and menus are reloaded and the sections rebuilt on
     * the UI thread. If native trade is now off, listeners and the account view are also released.
     */
    public void onEvent(TradeNotifyEvent event) {
        LogHelper.Logger.debug(TAG, "onEvent TradeNotifyEvent " + event.getType());

        if (event.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshConfig();
                    if (!isNativeTrade) {
                        release();
                    }
                }
            });
        }

    }

    /**
     * The device id bytes, in the platform default charset, are encoded by TextEncoder, and the
     * result is passed to HomeConfig2 to decide whether native trade is enabled for this device.
     */
    protected boolean checkNativeTrade() {
        String deviceId = DeviceUtils.DeviceIdProvider.getDeviceId(mActivity);
        String deviceIdBytes = TextEncoder.ByteEncoder.encode(deviceId.getBytes());

        return HomeConfig2.getInstance().isNativeTradeEnabled(deviceIdBytes);
    }

    public void refreshConfig() {
        // checkNativeTrade is evaluated here only for the log, so the log shows the old flag next
        // to the fresh result.
        LogHelper.Logger.debug(TAG, "configChanged mIsNativeTrade=" + isNativeTrade + "," + checkNativeTrade());

        isNativeTrade = checkNativeTrade(); // 开关是否开启
        if (!isNativeTrade) { // 关闭交易DDE
            // With native trade off, the trade network connection is dropped.
            NetworkManager.getInstance().disconnect();
        }
        // Order matters: the adapters created in rebuildViews read the lists that loadMenuData has
        // just refilled.
        loadMenuData();
        rebuildViews();
    }

    /**
     * Does nothing unless native trade is on. The work is wrapped in runOnUiThread because it
     * touches views and is also reached from account-view and lifecycle callbacks.
     */
    public void refreshEntries() {
        if (isNativeTrade) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateExitButtonVisibility();
                    requestIpoAndBondCount();
                    loadAd("app_trade_credit");
                    // && binds tighter than ||, so the panel is drawn at once when logged out, or
                    // when credit info was queried without a business exception. Otherwise a query
                    // starts. Examples: logged in and never queried gives a query; logged in,
                    // queried, exception flag set gives a fresh query.
                    if (!UserInfo.getInstance().isUserAvailable()
                            || UserInfo.getInstance().getUser().ismHasQueryCreditInfo()
                            && !UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                        refreshAccountPanel();

                    } else {
                        // The presenter's callbacks (onQuerySuccess, onQueryFailed and the rest)
                        // redraw the header when the query ends.
                        queryCreditInfo();

                    }

                    if (callback != null) {
                        callback.onRefreshDone();
                    }
                }
            });
        }
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    private void queryCreditInfo() {
        presenter.requestCreditInfo();
    }

    /**
     * Opens the credit privilege entry from config. If no route can be resolved, nothing happens.
     */
    private void openPrivilegeEntry() {
        TradeEntryCommonItem item = TradeConfigManager.getInstance().fetchCreditPriveldgeItem();
        TradeRoute route = new TradeRouteBuilder(item).resolve().build();
        if (route != null) {
            route.dispatch(mActivity);
        }
    }

    @Override
    public void onEvent(TradeEvent event) {
        LogHelper.Logger.debug("TradeLogin", "content1=" + event.content + ">>>>" + event.code);

        // The IPO/bond count reply is a JSON string. Data holds IPOCount and BondCount, and Status
        // sits at the top level. optInt gives 0 for missing keys, and a reply without Data is
        // ignored.
        switch (event.code) {
            case TradeMessageApi.TYPE_IPO_BOND_COUNT: {
                if (!TextUtils.isEmpty(event.message)) {
                    LogHelper.Logger.debug("TradeLogin", "REQUEST_133MESSAGE=" + event.message);
                    try {
                        JSONObject json = new JSONObject(event.message);
                        JSONObject data = json.optJSONObject("Data");
                        if (data != null) {
                            int ipoCount = data.optInt("IPOCount");
                            int bondCount = data.optInt("BondCount");
                            int status = json.optInt("Status");
                            this.updateCounts(ipoCount, bondCount, status);
                        }
                    } catch (Exception e) {
                        // Malformed JSON is only printed, and the counts are left as they were.
                        e.printStackTrace();
                    }

                }
            }
                break;
            default:
                break;
        }

    }

    private void requestIpoAndBondCount() {
        // The reply comes back asynchronously as a TradeEvent with code TYPE_IPO_BOND_COUNT,
        // handled in onEvent.
        TradeMessageApi.getInstance().request(HomeConfig2.tradeServerUrl + "/External/GetIPOAndBondCount");
    }

    /**
     * Hops to the UI thread because the reply arrives through the event path. listAdapter is null
     * until the first rebuildViews, in which case the counts are dropped.
     */
    protected void updateCounts(final int ipoCount, final int bondCount, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    listAdapter.setCounts(ipoCount, status);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again, so entries and the header are refreshed; onResume skips this while the
        // fragment is hidden.
        if (!hidden) {
            this.refreshEntries();
        }
        LogHelper.Logger.debug(TAG, "onHiddenChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews() {
        addLayout = (LinearLayout) rootView.findViewById(R.id.addlayout);
    }

    /**
     * A null result from a builder leaves its list empty, and the grid is then not added at all.
     */
    private void loadMenuData() {
        listGroups.clear();
        List<List<TradeEntryListItem>> tempListGroups = buildListGroups(TradeConfigManager.getInstance()
                .getCreditContentItemList());
        if (tempListGroups != null) {
            listGroups.addAll(tempListGroups);
        }

        gridItems.clear();
        List<TradeEntryGridItem> tempGridItems = buildGridItems(TradeConfigManager.getInstance()
                .getCreditTradeMenuList());
        if (tempGridItems != null) {
            gridItems.addAll(tempGridItems);
        }
    }

    /**
     * Pads the filtered list with null cells up to a full row. Example: 6 items and 4 columns
     * gives 6 % 4 = 2, so 4 - 2 = 2 nulls are added and the grid holds 8 cells. With 8 items
     * nothing is added. The grid click listener ignores the null cells.
     */
    private List<TradeEntryGridItem> buildGridItems(List<TradeEntryGridItem> originalItems) {

        List<TradeEntryGridItem> filteredItems = entryHelper.filterGridItems(originalItems, true);
        if (filteredItems != null) {
            int itemSize = filteredItems.size();
            if (itemSize % columnCount != 0) {// 不满一行则需要补齐
                int emptySize = columnCount - itemSize % columnCount;
                for (int i = 0; i < emptySize; i++) {
                    filteredItems.add(null);
                }
            }
        }

        return filteredItems;
    }

    private List<List<TradeEntryListItem>> buildListGroups(List<List<TradeEntryListItem>> originalListGroups) {
        // Casts through the raw List type to give the helper's result the element type used here.
        List<List<TradeEntryListItem>> filteredListGroups = (List<List<TradeEntryListItem>>) (List) entryHelper
                .filterListGroups(originalListGroups, true);
        return filteredListGroups;
    }

    /**
     * Clearing first lets refreshConfig run repeatedly without stacking copies. The call order
     * below is the on-screen order from top to bottom. The notice bar, account container and ad
     * widget are reused across rebuilds; the grid, list, exit button and help view are created
     * anew.
     */
    private void rebuildViews() {
        addLayout.removeAllViews();
        ensureNoticeBar();
        addMenuGrid();
        addAdWidget();
        addListEntries();
        addExitButton();
        addHelpView();// 提示
    }

    /**
     * Built once and re-added on each rebuild. An asset click asks the controller for asset data,
     * which comes back through onAssertLoaded in loadAd.
     */
    private void addAdWidget() {
        if (isNativeTrade) {
            if (adWidget == null) {
                adWidget = new AdWidget(mActivity);
                adWidget.setIsReSkin(true);
                adWidget.setmHeightForViewPager(DensityUtil.dp2px(80.0F));
                adWidget.setmTopMarginForViewPager(DensityUtil.dp2px(10.0F));
                adWidget.setClickLogEventStr("jy.ad.med.0");
                adWidget.init(-1, -1, "");
                adWidget.setmAssetsListener(new AdWidget.AssetsListener() {
                    @Override
                    public void onClick() {
                        if (adController != null) {
                            adController.requestAssert();
                        }
                    }
                });

            }
            addLayout.addView(adWidget);
        }
    }

    /**
     * Also places the account container above the grid. The container is reused, and the account
     * view inside it is attached once by ensureAccountView. The grid is only added when there are
     * items.
     */
    private void addMenuGrid() {
        if (isNativeTrade) {
            if (accountContainer == null) {
                accountContainer = new FrameLayout(mActivity);
            }
            LinearLayout.LayoutParams accountLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            accountContainer.setLayoutParams(accountLp);

            addLayout.addView(accountContainer);

            if (gridItems.size() > 0) {
                NoScrollGridView gridView = new NoScrollGridView(mActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                gridView.setPadding(0, 1, 0, 0);
                gridView.setLayoutParams(lp);
                gridView.setNumColumns(columnCount);
                gridView.setSelector(R.drawable.selector_trade_entry_list_item);

                gridAdapter = new EntryGridAdapter(mActivity, gridItems);
                gridAdapter.setOnItemClickListener(new EntryGridAdapter.ItemClickListener() {

                    @Override
                    public void onClick(TradeEntryGridItem item) {
                        if (item != null) {
                            TradeRoute route = new TradeItemRouteBuilder(item).resolve().build();
                            if (route != null) {
                                route.dispatch(mActivity);
                            }
                        }
                    }
                });
                gridView.setAdapter(gridAdapter);
                // The colour is applied now, and the same colour resource is handed to addSkinView
                // under the background attribute.
                gridView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_10));
                List<SkinViewAttr> attrs = new ArrayList<>();
                SkinViewAttr skinViewAttr = new SkinViewAttr("background", R.color.em_skin_color_10);
                attrs.add(skinViewAttr);
                addSkinView(gridView, attrs);
                addLayout.addView(gridView);
            }
        }
    }

    /**
     * Built whatever the native-trade flag, and a new adapter is created on every rebuild;
     * updateCounts writes into whichever adapter is current.
     */
    private void addListEntries() {
        listAdapter = new EntryListAdapter(mActivity, listGroups);
        // Group titles come from a string array resource and are matched to listGroups by the
        // adapter.
        listAdapter.setGroupNames(mActivity.getResources().getStringArray(R.array.trade_credit_entry_list_group_name));
        listAdapter.setOnItemClickListener(new EntryListAdapter.ItemClickListener() {

            @Override
            public void onClick(TradeEntryListItem item) {
                if (item != null) {
                    TradeRoute route = new TradeItemRouteBuilder(item).resolve().build();
                    if (route != null) {
                        route.dispatch(mActivity);
                    }
                }
            }
        });
        ListViewForScrollView listView = new ListViewForScrollView(mActivity);
        listView.setSelector(R.drawable.selector_trade_entry_list_item);
        listView.setDivider(null);
        listView.setAdapter(listAdapter);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addLayout.addView(listView, lp);
    }

    private void addHelpView() {
        if (isNativeTrade) {
            helpView = new CustomerHelpView(mActivity);
            helpView.setMarketType(CustomerHelpView.MarketType.agu);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            helpView.setBottomPadding(30);
            addLayout.addView(helpView, lp);
        }
    }

    /**
     * Built only for native trade. Confirming calls accountSwitchListener, which exists only after
     * ensureAccountView has run; before that, confirming just closes the dialog.
     */
    private void addExitButton() {
        if (isNativeTrade) {
            exitLayout = new LinearLayout(mActivity);
            LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            exitLayout.setLayoutParams(lpContainer);
            exitLayout.setPadding(0, ScreenUtil.dpToPx(mActivity, 30.0F), 0, 0);
            exitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            exitLayout.setBackgroundResource(SkinManager.getInstance().getId(R.color.em_skin_color_6));
            SkinViewAttr skinViewAttr1 = new SkinViewAttr("background", R.color.em_skin_color_6);
            List<SkinViewAttr> attrs1 = new ArrayList<SkinViewAttr>();
            attrs1.add(skinViewAttr1);
            addSkinView(exitLayout, attrs1);
            TouchChangeAlphaButton exitButton = new TouchChangeAlphaButton(mActivity);
            SkinViewAttr skinViewAttr2 = new SkinViewAttr("background", R.drawable.selector_trade_entry_exit_btn);
            List<SkinViewAttr> attrs2 = new ArrayList<SkinViewAttr>();
            attrs2.add(skinViewAttr2);
            addSkinView(exitButton, attrs2);
            exitButton.setText("退出交易");
            exitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
            exitButton.setGravity(Gravity.CENTER);
            exitButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            exitButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.selector_trade_entry_exit_btn));
            exitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils
                            .createAlertDialogTwoButtons(mActivity, "", "确定退出当前账户？", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (accountSwitchListener != null) {
                                                accountSwitchListener.switchAccount();
                                            }
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            });
            // Fixed 345 x 48 dp button, centred by the container's horizontal gravity.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(mActivity, 345.0F),
                    ScreenUtil.dpToPx(mActivity, 48.0F));
            exitLayout.addView(exitButton, lp);
            addLayout.addView(exitLayout);
        }

    }

    /**
     * exitLayout is null until addExitButton runs with native trade on. Once built, it is shown
     * only while a user is logged in.
     */
    private void updateExitButtonVisibility() {
        if (exitLayout != null) {
            if (UserInfo.getInstance().isUserAvailable()) {
                exitLayout.setVisibility(View.VISIBLE);
            } else {
                exitLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header choice: logged out gives the offline header. Logged in but not queried, or queried
     * with a business exception, gives the not-queried header. Queried and credit opened gives the
     * account list. Queried and not opened gives the not-opened header.
     */
    private void refreshAccountPanel() {
        if (UserInfo.getInstance().isUserAvailable()) {// 已登录
            if (!UserInfo.getInstance().getUser().ismHasQueryCreditInfo()
                    || UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                // 未查询过,不显示成员资金账户列表
                showNotQueriedHeader();
            } else {

                if (UserInfo.getInstance().isCurrentUserOpenCredit()) {
                    showAccountSelector();
                } else {// 当前账号未开通
                    showNotOpenedHeader();
                }
            }
        } else {// 未登录
            showOfflineHeader();
        }
    }

    /**
     * Login opens the trade module's creditLogin entry. Open-account uses the URL from config, and
     * the fixed link below only when none is configured.
     */
    private void showOfflineHeader() {
        ensureAccountView();

        final TradeHeaderView headerView = new TradeHeaderView(mActivity);
        headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.trade_entry_head_offline_background_a));

        headerView.setLoginListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "jy.hs.login");
                ModuleRouter.openModule(mActivity, AppModuleConstants.TRADE, "creditLogin");

            }
        });
        headerView.setOpenAccountListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EMLogEvent.w(v, "jy.hs.kaihu");
                String url = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                if (TextUtils.isEmpty(url)) {// 未配置时使用默认开户地址
                    AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Fstats.example%2F11071");
                } else {
                    AccountCipher.openUrl(url);
                }
            }
        });

        accountView.setHeaderView(headerView);
    }

    /**
     * Replaces the account list with a titled header whose single action opens the privilege
     * entry.
     */
    private void showNotOpenedHeader() {
        ensureAccountView();

        final TradeHeaderView headerView = new TradeHeaderView(mActivity);
        headerView.setTitle(mActivity.getResources().getString(R.string.trade_a_credit_entry_title));
        headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.trade_entry_head_offline_background_a));
        headerView.hideActions();
        headerView.addAction(mActivity.getResources().getString(R.string.trade_not_opened),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openPrivilegeEntry();
                    }
                });

        accountView.setHeaderView(headerView);
    }

    /**
     * Same title and colour as the not-opened header, but with a query hint instead of actions.
     */
    private void showNotQueriedHeader() {
        ensureAccountView();

        final TradeHeaderView headerView = new TradeHeaderView(mActivity);
        headerView.setTitle(mActivity.getResources().getString(R.string.trade_a_credit_entry_title));
        headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.trade_entry_head_offline_background_a));
        headerView.hideActions();
        headerView.showQueryHint();

        accountView.setHeaderView(headerView);
    }

    /**
     * The list is shown first, then the current UserInfo user is set on it.
     */
    private void showAccountSelector() {
        ensureAccountView();
        accountView.showAccountList();
        accountView.setUser(UserInfo.getInstance().getUser());
    }

    /**
     * Builds the account view only once and places it in accountContainer. It relies on
     * addMenuGrid having created that container, which refreshConfig in onActivityCreated does
     * before any refresh.
     */
    private void ensureAccountView() {
        if (accountView == null) {
            accountView = new TradePopupAccountViewV3(mActivity, 0);
            accountSwitchListener = accountView.new AccountSwitchListener() {

                @Override
                public void switchAccount() {
                    // Clears the stored user before opening the credit login screen. funcid is
                    // read from UserInfo after that call.
                    AccountCipher.clearUser();
                    Intent i = new Intent(mActivity, CreditLoginWithoutDFCFActionbarActivity.class);
                    i.putExtra("sourceType", "agu");
                    i.putExtra("funcid", UserInfo.getInstance().getUser().getUserId());
                    startActivity(i);

                }
            };
            accountView.setmListener(accountSwitchListener);
            accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
                @Override
                public void onLoadingEnd() {
                    hideProgressDialog();
                }

                @Override
                public void onLoadingStart(int textId) {
                    showProgressDialog(textId);
                }

                @Override
                public void onRefresh() {
                    refreshEntries();
                }
            });
            // 设置数据源
            accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {

                @Override
                public ArrayList<? extends User> getAccounts() {
                    // The popup's account list comes from UserInfo's cached data on each request.
                    return UserInfo.getInstance().fetchCacheDataForPopWin();
                }
            });
            accountView.init();
            accountView.setAvaterImageVisible(false);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(mActivity, 45.0F));
            accountView.setLayoutParams(layoutParams);
            // Clearing first leaves accountView as the container's only child.
            accountContainer.removeAllViews();
            accountContainer.addView(accountView);
            accountView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_5));
            List<SkinViewAttr> attrs = new ArrayList<>();
            SkinViewAttr skinViewAttr = new SkinViewAttr("background", R.color.em_skin_color_5);
            attrs.add(skinViewAttr);
            addSkinView(accountView, attrs);
        }
    }

    /**
     * Built once and then re-added and hidden on every rebuild. Its close icon starts hidden too,
     * and tapping it hides the whole bar.
     */
    private void ensureNoticeBar() {
        if (isNativeTrade) {
            if (noticeLayout == null) {
                noticeLayout = new RelativeLayout(mActivity);
                noticeText = new TextView(mActivity);
                noticeText.setGravity(Gravity.CENTER);
                noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                noticeText.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_21_1));
                noticeText.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_40));
                List<SkinViewAttr> attrs = new ArrayList<SkinViewAttr>();
                attrs.add(new SkinViewAttr("textColor", R.color.em_skin_color_21_1));
                attrs.add(new SkinViewAttr("background", R.color.em_skin_color_40));
                addSkinView(noticeText, attrs);
                RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPx(mActivity, 34.0F));
                noticeLayout.addView(noticeText, textLp);

                ImageView closeNotice = new ImageView(mActivity);
                closeNotice.setImageResource(SkinManager.getInstance().getId(R.drawable.ic_close_msg));
                closeNotice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (noticeLayout != null) {
                            noticeLayout.setVisibility(View.GONE);
                        }

                    }
                });
                closeNotice.setVisibility(View.GONE);
                List<SkinViewAttr> imgAttrs = new ArrayList<SkinViewAttr>();
                imgAttrs.add(new SkinViewAttr("src", R.drawable.ic_close_msg));
                addSkinView(closeNotice, imgAttrs);
                RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                imgLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                imgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                imgLp.rightMargin = ScreenUtil.dpToPx(mActivity, 15.0F);
                noticeLayout.addView(closeNotice, imgLp);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            addLayout.addView(noticeLayout, lp);
            noticeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQueryStart() {
        // Each terminal callback below redraws the header from the stored query state and then
        // hides this progress dialog.
        showProgressDialog(R.string.dlg_progress_loading);
    }

    @Override
    public void onQuerySuccess() {
        this.refreshAccountPanel();
        hideProgressDialog();
    }

    @Override
    public void onQueryFinished() {
        this.refreshAccountPanel();
        hideProgressDialog();
    }

    @Override
    public void onQueryFailed(String errorMsg) {
        this.refreshAccountPanel();
        hideProgressDialog();
    }

    @Override
    public void onQueryError(String errorMsg) {
        this.refreshAccountPanel();
        hideProgressDialog();
    }

    @Override
    public void onQueryException(String errorMsg) {
        this.refreshAccountPanel();
        hideProgressDialog();
    }

    /***
     * 获取广告信息
     */
    public void loadAd(String fundCode) {
        // The controller is created once, but a new listener replaces the old one on every call.
        // Results are posted to the main looper before they touch adWidget. The plain ad is shown
        // with false and no fund info; the asset result is shown with true and only when both
        // fundInfo and adResponse are non-null.
        if (adController == null) {
            adController = new TradeQrqmAdController(getContext());
        }
        adController.setListener(new TradeQrqmAdController.AdListener() {
            @Override
            public void onAdLoaded(TradeQrqmAdController.AdResponse adResponse) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adResponse != null) {
                            adWidget.showAd(false,
                                    null,
                                    adResponse,
                                    "trade_credit_middle_ad",
                                    "",
                                    "");
                        }
                    }
                });
            }

            @Override
            public void onAssertLoaded(TradeQrqmAdController.AdResponse adResponse, TradeQrqmAdController.FundInfo2 fundInfo) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fundInfo != null && adResponse != null) {
                            adWidget.showAd(true,
                                    fundInfo,
                                    adResponse,
                                    "trade_credit_middle_ad",
                                    "",
                                    "");
                        }
                    }
                });
            }
        });
        // Requests ads for the given code in market A; results come back through the listener set
        // above.
        adController.loadAd(fundCode, TradeQrqmAdController.Market.A);
    }
}
